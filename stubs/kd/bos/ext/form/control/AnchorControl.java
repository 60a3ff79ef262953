// Stand-in for the host platform's anchor control: keeps the anchor items added to it.
package kd.bos.ext.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.AnchorItems;
import kd.bos.form.control.Control;

public class AnchorControl extends Control {
    private final List<AnchorItems> items = new ArrayList<>();
    private boolean highlight;

    public AnchorControl(String key) {
        super(key);
    }

    public List<AnchorItems> getItems() {
        return items;
    }

    public void addItems(List<AnchorItems> anchors) {
        items.addAll(anchors);
    }

    public boolean isHighlight() {
        return highlight;
    }

    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
    }
}
