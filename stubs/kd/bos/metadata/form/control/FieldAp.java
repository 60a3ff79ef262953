// Stand-in for the host platform's field metadata: the layout of one field; its runtime control is the
// field's editor.
package kd.bos.metadata.form.control;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.control.Control;
import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.entity.commonfield.CheckBoxField;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.Style;

public class FieldAp extends ControlAp {
    public void setName(LocaleString name) {
        put("name", name);
    }

    public void setField(CheckBoxField field) {
        put("field", field);
    }

    public void setZIndex(int zIndex) {
        put("zIndex", zIndex);
    }

    public void setStyle(Style style) {
        put("style", style);
    }

    public void setFireUpdEvt(boolean fireUpdEvt) {
        put("fireUpdEvt", fireUpdEvt);
    }

    public void setHeight(LocaleString height) {
        put("height", height);
    }

    public void setFullLine(boolean fullLine) {
        put("fullLine", fullLine);
    }

    @Override
    public Control buildRuntimeControl() {
        // This stub builds a plain FieldEdit with only the key, whatever field was set; the
        // platform builds the field's own editor.
        FieldEdit edit = new FieldEdit();
        edit.setKey(getKey());
        return edit;
    }
}
