// Stand-in for the host platform's control metadata: a key and the properties set on it, turned into the
// metadata the client gets, or into the runtime control.
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.form.control.Control;

public class ControlAp {
    private final Map<String, Object> properties = new LinkedHashMap<>();
    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    protected void put(String name, Object value) {
        properties.put(name, value);
    }

    /** The metadata of the control: its id, its type (the class's name) and the properties set. */
    public Map<String, Object> createControl() {
        Map<String, Object> control = new LinkedHashMap<>();
        control.put("id", key);
        control.put("type", getClass().getSimpleName());
        control.putAll(properties);
        return control;
    }

    public Control buildRuntimeControl() {
        return new Control(key);
    }
}
