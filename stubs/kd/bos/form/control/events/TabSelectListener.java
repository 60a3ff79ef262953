// Stand-in for the host platform's listener of tab selection.
package kd.bos.form.control.events;

public interface TabSelectListener {
    void tabSelected(TabSelectEvent tabSelectEvent);
}
