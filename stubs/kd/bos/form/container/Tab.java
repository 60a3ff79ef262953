// Stand-in for the host platform's tab control: its pages, the active one (the first until another is
// activated) and the listeners of tab selection.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.TabSelectListener;

public class Tab extends Container {
    private final List<TabSelectListener> listeners = new ArrayList<>();
    private String currentTab;

    public Tab(String key) {
        super(key);
    }

    public void addTabSelectListener(TabSelectListener listener) {
        listeners.add(listener);
    }

    public void activeTab(String key) {
        currentTab = key;
    }

    public List<TabSelectListener> getTabSelectListeners() {
        return listeners;
    }

    public String getCurrentTab() {
        return currentTab != null || getItems().isEmpty() ? currentTab : getItems().get(0).getKey();
    }
}
