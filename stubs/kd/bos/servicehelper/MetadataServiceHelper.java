// Stand-in for the host platform's metadata service: an entity's type as its rows in the store hold it.
package kd.bos.servicehelper;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.host.Store;

public final class MetadataServiceHelper {
    private MetadataServiceHelper() {
    }

    /**
     * The entity's type, or null when the store holds no row of it: each property is typed by the first
     * value its rows hold (a date of any kind as a date), and one holding a row is base data of that row's
     * entity.
     */
    public static MainEntityType getDataEntityType(String entity) {
        List<DynamicObject> rows = Store.query(entity, null);
        if (rows.isEmpty()) {
            return null;
        }
        MainEntityType type = new MainEntityType(entity);
        for (DynamicObject row : rows) {
            for (IDataEntityProperty property : row.getDataEntityType().getProperties()) {
                Object value = row.get(property.getName());
                if (value == null || type.getProperty(property.getName()) != null) {
                    continue;
                }
                DynamicProperty typed = new DynamicProperty();
                if (value instanceof DynamicObject) {
                    typed = new BasedataProp();
                    ((BasedataProp) typed).setBaseEntityId(((DynamicObject) value).getDataEntityType().getName());
                }
                typed.setName(property.getName());
                typed.setPropertyType(value instanceof Date ? Date.class : value.getClass());
                type.getProperties().add(typed);
            }
        }
        return type;
    }
}
