// Stand-in for the host platform's bill list control: counts the refreshes asked of it, gives the rows
// selected on its list view and takes the listeners of select-all and cleared selection without keeping
// them (the stand-in host fires neither).
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;
import kd.bos.list.events.ClearSelectionListener;
import kd.bos.list.events.ListRowSelectAllListener;

public class BillList extends Control {
    private int refreshCount;

    public BillList(String key) {
        super(key);
    }

    public void refresh() {
        refreshCount++;
    }

    public int getRefreshCount() {
        return refreshCount;
    }

    public ListSelectedRowCollection getSelectedRows() {
        return ((IListView) getView()).getSelectedRows();
    }

    public void addListRowSelectAllListeners(ListRowSelectAllListener listener) {
    }

    public void addClearSelectionListener(ClearSelectionListener listener) {
    }
}
