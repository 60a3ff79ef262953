// Stand-in for the host platform's field control: the editor of one field of the form; keeps whether the field
// must be filled.
package kd.bos.form.field;

import kd.bos.form.control.Control;

public class FieldEdit extends Control {
    private boolean mustInput;

    public FieldEdit() {
    }

    public FieldEdit(String key) {
        super(key);
    }

    public String getFieldKey() {
        return getKey();
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }
}
