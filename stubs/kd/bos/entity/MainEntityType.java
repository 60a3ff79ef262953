// Stand-in for the host platform's main entity type: the type of a form's data entity, which a plug-in
// may clone and extend with properties of its own.
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class MainEntityType extends DynamicObjectType implements Cloneable {
    public MainEntityType(String name) {
        super(name);
    }

    /** A new type of the same name holding the same properties. */
    @Override
    public MainEntityType clone() throws CloneNotSupportedException {
        MainEntityType copy = new MainEntityType(getName());
        copy.getProperties().addAll(getProperties());
        return copy;
    }

    public void registerSimpleProperty(DynamicSimpleProperty property) {
        getProperties().add(property);
    }
}
