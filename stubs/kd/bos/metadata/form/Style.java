// Stand-in for the host platform's style of a control.
package kd.bos.metadata.form;

import java.util.LinkedHashMap;

public class Style extends LinkedHashMap<String, Object> {
    private static final long serialVersionUID = 1L;

    public void setMargin(Margin margin) {
        put("margin", margin);
    }
}
