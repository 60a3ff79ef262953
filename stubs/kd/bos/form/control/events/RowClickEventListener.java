// Stand-in for the host platform's listener of row clicks on an entry grid.
package kd.bos.form.control.events;

public interface RowClickEventListener {
    void entryRowClick(RowClickEvent event);
}
