// Stand-in for the host platform's property list of an entity type, looked up by name; a property added takes
// its place in the list as its ordinal.
package kd.bos.dataentity.metadata.clr;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DataEntityPropertyCollection extends ArrayList<IDataEntityProperty> {
    private static final long serialVersionUID = 1L;

    public boolean containsKey(String name) {
        return get(name) != null;
    }

    /** The property of the name, or null. */
    public IDataEntityProperty get(String name) {
        return stream().filter(p -> name.equals(p.getName())).findFirst().orElse(null);
    }

    @Override
    public boolean add(IDataEntityProperty property) {
        if (property instanceof DynamicProperty) {
            ((DynamicProperty) property).setOrdinal(size());
        }
        return super.add(property);
    }
}
