// Stand-in for the host platform's base of form data models: the entry rows of the data entity.
package kd.bos.entity.datamodel;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.Metadata;
import kd.bos.host.Store;

public abstract class AbstractFormDataModel implements IDataModel {
    public void deleteEntryData(String entryKey) {
        getDataEntity().getDynamicObjectCollection(entryKey).clear();
    }

    public abstract void beginInit();

    public abstract void endInit();

    /**
     * Appends one entry row per row of the setter; an id given for a reference that the metadata declares
     * (entity "dataEntity.entry") loads the referenced row.
     */
    public void batchCreateNewEntryRow(String entryKey, TableValueSetter setter) {
        String entryName = getDataEntity().getDataEntityType().getName() + "." + entryKey;
        DynamicObjectCollection entries = getDataEntity().getDynamicObjectCollection(entryKey);
        for (Object[] values : setter.getRows()) {
            DynamicObject entry = new DynamicObject(new DynamicObjectType(entryName));
            List<String> fields = setter.getFields();
            for (int i = 0; i < fields.size(); i++) {
                String referenced = Metadata.referencedEntity(entryName, fields.get(i));
                Object value = i < values.length ? values[i] : null;
                entry.set(fields.get(i), referenced != null && value != null ? Store.reference(referenced, value) : value);
            }
            entries.add(entry);
        }
    }
}
