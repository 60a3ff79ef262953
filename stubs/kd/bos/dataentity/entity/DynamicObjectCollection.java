// Stand-in for the host platform's collection of data entities: a plain list of rows.
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.Collection;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private static final long serialVersionUID = 1L;

    public DynamicObjectCollection() {
    }

    public DynamicObjectCollection(Collection<DynamicObject> rows) {
        super(rows);
    }

    /** The row type of the rows, which a query gives all its rows alike. */
    public DynamicObjectType getDynamicObjectType() {
        return isEmpty() ? new DynamicObjectType("") : get(0).getDataEntityType();
    }
}
