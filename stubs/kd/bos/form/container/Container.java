// Stand-in for the host platform's container control: the controls it holds, in order. Controls inserted
// from metadata are built as containers of the metadata's id.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;

public class Container extends Control {
    private final List<Control> items = new ArrayList<>();
    private boolean collapse;

    public Container() {
    }

    public Container(String key) {
        super(key);
    }

    public List<Control> getItems() {
        return items;
    }

    public boolean isCollapse() {
        return collapse;
    }

    public void setCollapse(boolean collapse) {
        this.collapse = collapse;
    }

    public void deleteControls(String... keys) {
        items.removeIf(item -> Arrays.asList(keys).contains(item.getKey()));
    }

    /** Inserts the controls at the index, or at the end when the container holds fewer. */
    public void insertControls(int index, List<Map<String, Object>> controls) {
        int at = Math.min(index, items.size());
        for (Map<String, Object> control : controls) {
            items.add(at++, new Container((String) control.get("id")));
        }
    }
}
