// Stand-in for the host platform's list column: its field key and whether it is pinned.
package kd.bos.list;

public interface IListColumn {
    String getListFieldKey();

    void setFixed(boolean fixed);
}
