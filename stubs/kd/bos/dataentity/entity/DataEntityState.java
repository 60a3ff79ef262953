// Stand-in for the host platform's state of a data entity: which of its properties, by ordinal, count as
// changed by the user. Nothing asks the stand-in's state what changed, so it keeps no marks.
package kd.bos.dataentity.entity;

public class DataEntityState {
    public void setBizChanged(int ordinal, boolean changed) {
    }
}
