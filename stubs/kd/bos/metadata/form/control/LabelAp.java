// Stand-in for the host platform's label metadata: a key and a text, turned into control metadata.
package kd.bos.metadata.form.control;

import java.util.Map;

import kd.bos.metadata.form.ControlAp;

public class LabelAp extends ControlAp {
    public void setText(String text) {
        put("text", text);
    }

    /** The label's metadata: its id, the type "label" and its text. */
    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> control = super.createControl();
        control.put("type", "label");
        return control;
    }
}
