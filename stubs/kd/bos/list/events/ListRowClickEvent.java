// Stand-in for the host platform's list row click: the row clicked.
package kd.bos.list.events;

import kd.bos.entity.datamodel.ListSelectedRow;

public class ListRowClickEvent {
    private final ListSelectedRow currentListSelectedRow;

    public ListRowClickEvent(ListSelectedRow currentListSelectedRow) {
        this.currentListSelectedRow = currentListSelectedRow;
    }

    public ListSelectedRow getCurrentListSelectedRow() {
        return currentListSelectedRow;
    }
}
