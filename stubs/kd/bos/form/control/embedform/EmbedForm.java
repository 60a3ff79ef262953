// Stand-in for the host platform's embedded form control: the view shown in it (InContainer, with the
// control's key as target key).
package kd.bos.form.control.embedform;

import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.mvc.form.FormView;

public class EmbedForm extends Control {
    public EmbedForm(String key) {
        super(key);
    }

    /** The view shown in the control, or null; the stand-in's views are always loaded. */
    public IFormView getChildFormView(boolean load) {
        return ((FormView) getView()).getContainedView(getKey());
    }
}
