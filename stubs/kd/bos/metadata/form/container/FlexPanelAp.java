// Stand-in for the host platform's flex panel metadata: its layout properties and the controls it holds.
package kd.bos.metadata.form.container;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.metadata.form.ControlAp;

public class FlexPanelAp extends ControlAp {
    private final List<ControlAp> items = new ArrayList<>();

    public List<ControlAp> getItems() {
        return items;
    }

    public void setDirection(String direction) {
        put("direction", direction);
    }

    public void setJustifyContent(String justifyContent) {
        put("justifyContent", justifyContent);
    }

    public void setAlignItems(String alignItems) {
        put("alignItems", alignItems);
    }

    public void setGrow(int grow) {
        put("grow", grow);
    }

    public void setShrink(int shrink) {
        put("shrink", shrink);
    }

    public void setOverflow(String overflow) {
        put("overflow", overflow);
    }

    /** The panel's metadata with its controls' metadata under "items". */
    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> control = super.createControl();
        control.put("items", items.stream().map(ControlAp::createControl).collect(Collectors.toList()));
        return control;
    }

    /** A container holding the runtime controls of the panel's controls. */
    @Override
    public Control buildRuntimeControl() {
        Container container = new Container(getKey());
        items.forEach(item -> container.getItems().add(item.buildRuntimeControl()));
        return container;
    }
}
