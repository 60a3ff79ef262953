// Stand-in for the host platform's label metadata: a key and a text, turned into control metadata.
package kd.bos.metadata.form.control;

import java.util.LinkedHashMap;
import java.util.Map;

public class LabelAp {
    private String key;
    private String text;

    public void setKey(String key) {
        this.key = key;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Map<String, Object> createControl() {
        Map<String, Object> control = new LinkedHashMap<>();
        control.put("id", key);
        control.put("type", "label");
        control.put("text", text);
        return control;
    }
}
