// Stand-in for the host platform's margin of a control's style.
package kd.bos.metadata.form;

import java.util.LinkedHashMap;

public class Margin extends LinkedHashMap<String, String> {
    private static final long serialVersionUID = 1L;

    public void setLeft(String left) {
        put("left", left);
    }

    public void setRight(String right) {
        put("right", right);
    }

    public void setBottom(String bottom) {
        put("bottom", bottom);
    }
}
