// Stand-in for the host platform's bill list control: reloads its list view's page when refreshed, gives the
// rows selected on it and takes the listeners of select-all and cleared selection without keeping them (the
// stand-in host fires neither).
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;
import kd.bos.list.events.ClearSelectionListener;
import kd.bos.list.events.ListRowSelectAllListener;

public class BillList extends Control {
    public BillList(String key) {
        super(key);
    }

    public void refresh() {
        ((IListView) getView()).refresh();
    }

    public ListSelectedRowCollection getSelectedRows() {
        return ((IListView) getView()).getSelectedRows();
    }

    public void addListRowSelectAllListeners(ListRowSelectAllListener listener) {
    }

    public void addClearSelectionListener(ClearSelectionListener listener) {
    }
}
