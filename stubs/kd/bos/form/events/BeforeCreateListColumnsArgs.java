// Stand-in for the host platform's event before a list creates its columns.
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.List;

import kd.bos.list.IListColumn;

public class BeforeCreateListColumnsArgs {
    private final List<IListColumn> listColumns;

    public BeforeCreateListColumnsArgs(List<IListColumn> listColumns) {
        this.listColumns = listColumns;
    }

    public List<IListColumn> getListColumns() {
        return listColumns;
    }

    /** The columns the list makes, in place of those it had. */
    public void setListColumns(List<IListColumn> columns) {
        List<IListColumn> replacing = new ArrayList<>(columns);
        listColumns.clear();
        listColumns.addAll(replacing);
    }
}
