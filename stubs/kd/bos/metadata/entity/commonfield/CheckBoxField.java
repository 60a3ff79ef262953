// Stand-in for the host platform's checkbox field metadata: its key and show style.
package kd.bos.metadata.entity.commonfield;

import java.util.LinkedHashMap;

public class CheckBoxField extends LinkedHashMap<String, Object> {
    private static final long serialVersionUID = 1L;

    public void setKey(String key) {
        put("key", key);
    }

    public void setShowStyle(int showStyle) {
        put("showStyle", showStyle);
    }
}
