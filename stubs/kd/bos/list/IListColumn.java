// Stand-in for the host platform's list column: its field key, whether it is pinned and whether visible.
package kd.bos.list;

public interface IListColumn {
    String getListFieldKey();

    void setFixed(boolean fixed);

    /** 0 hides the column, which stays in the list. */
    void setVisible(int visible);
}
