// Stand-in for the host platform's value of a multi-select base data field: a row per item, the item under
// fbasedataid.
package kd.bos.dataentity.entity;

public class MulBasedataDynamicObjectCollection extends DynamicObjectCollection {
    private static final long serialVersionUID = 1L;
}
