// Stand-in for the host platform's form data model: one data entity with its entry rows; setting a value that
// changes it fires propertyChanged on the view's plug-ins, except while the view binds or the model is in init. A
// boolean property is false when unset. A field that the metadata declares a reference (an entry row's under
// "entity.entry"), set by its id or its text, holds the referenced row (none for 0). The user's focus is on one
// row per entry; getValue of a field that is not the header's reads the focused row of the entry holding it.
package kd.bos.mvc.form;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BooleanProp;
import kd.bos.host.Metadata;
import kd.bos.host.Store;

public class FormDataModel extends AbstractFormDataModel {
    private final FormView view;
    private DynamicObject dataEntity;
    private boolean init;
    private final Map<String, Integer> currentRows = new HashMap<>();

    public FormDataModel(FormView view, String entityName) {
        this.view = view;
        this.dataEntity = new DynamicObject(new MainEntityType(entityName));
    }

    /** Host's part: the entity type a plug-in gave in getEntityType, with its boolean properties false. */
    void setEntityType(MainEntityType type) {
        dataEntity = new DynamicObject(type);
        type.getProperties().stream().filter(BooleanProp.class::isInstance)
                .forEach(property -> dataEntity.set(property.getName(), Boolean.FALSE));
    }

    /** Host's part: the values of a stored row, set without events. */
    void load(DynamicObject row) {
        row.getDataEntityType().getProperties().forEach(p -> dataEntity.set(p.getName(), row.get(p.getName())));
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    /** A field of the header, else of the focused row of the entry whose rows hold it (an entry field). */
    @Override
    public Object getValue(String name) {
        Object value = dataEntity.get(name);
        if (value != null || dataEntity.containsProperty(name)) {
            return value;
        }
        for (IDataEntityProperty property : dataEntity.getDataEntityType().getProperties()) {
            if (dataEntity.get(property.getName()) instanceof DynamicObjectCollection) {
                DynamicObjectCollection entry = getEntryEntity(property.getName());
                int row = getEntryCurrentRowIndex(property.getName());
                if (row < entry.size() && entry.get(row).containsProperty(name)) {
                    return entry.get(row).get(name);
                }
            }
        }
        return null;
    }

    @Override
    public void setValue(String name, Object value) {
        DynamicProperty property = dataEntity.getDataEntityType().getProperty(name);
        Object newValue = property instanceof BooleanProp ? Boolean.TRUE.equals(value) : toReference(dataEntity, name, value);
        Object old = dataEntity.get(name);
        if (Objects.equals(key(old), key(newValue)) && dataEntity.containsProperty(name)) {
            return;
        }
        dataEntity.set(name, newValue);
        if (init) {
            return;
        }
        PropertyChangedArgs args = new PropertyChangedArgs(dataEntity.getDataEntityType().getProperty(name),
                new ChangeData[]{new ChangeData(0, old, newValue, dataEntity)});
        view.getPlugins().forEach(p -> p.propertyChanged(args));
    }

    /** A reference compares by its id. */
    private static Object key(Object value) {
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }

    /** From here to endInit, values are set without events. */
    @Override
    public void beginInit() {
        init = true;
    }

    @Override
    public void endInit() {
        init = false;
    }

    @Override
    public void deleteEntryRow(String entryKey, int rowIndex) {
        getEntryEntity(entryKey).remove(rowIndex);
    }

    /** Nothing asks the stand-in model whether its data changed, so it keeps no flag. */
    @Override
    public void setDataChanged(boolean dataChanged) {
    }

    /** The stand-in model lives in the view, so there is no page cache to update. */
    @Override
    public void updateCache() {
    }

    /** A field that the metadata declares a reference takes an id, or its text, and holds the referenced row. */
    private static Object toReference(DynamicObject row, String name, Object value) {
        String referenced = Metadata.referencedEntity(row.getDataEntityType().getName(), name);
        if (referenced == null || !(value instanceof Number || value instanceof String)) {
            return value;
        }
        long id = value instanceof String ? Long.parseLong((String) value) : ((Number) value).longValue();
        return id == 0L ? null : Store.reference(referenced, id);
    }

    /** Sets the field of the row of the form's entry (its first entry entity). */
    @Override
    public void setValue(String name, Object value, int rowIndex) {
        DynamicObject row = dataEntity.getDataEntityType().getProperties().stream()
                .map(p -> dataEntity.get(p.getName())).filter(DynamicObjectCollection.class::isInstance)
                .map(entry -> ((DynamicObjectCollection) entry).get(rowIndex)).findFirst()
                .orElseThrow(() -> new IndexOutOfBoundsException(name + " row " + rowIndex));
        Object old = row.get(name);
        row.set(name, toReference(row, name, value));
        if (init) {
            return;
        }
        PropertyChangedArgs args = new PropertyChangedArgs(row.getDataEntityType().getProperty(name),
                new ChangeData[]{new ChangeData(rowIndex, old, row.get(name), row)});
        view.getPlugins().forEach(p -> p.propertyChanged(args));
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return dataEntity.getDynamicObjectCollection(entryKey);
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection entry = getEntryEntity(entryKey);
        entry.add(new DynamicObject(new DynamicObjectType(dataEntity.getDataEntityType().getName() + "." + entryKey)));
        return entry.size() - 1;
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int count) {
        int[] rows = new int[count];
        for (int i = 0; i < count; i++) {
            rows[i] = createNewEntryRow(entryKey);
        }
        return rows;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    /** The row of the entry the user's focus is on: the first until the user moves it. */
    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        return currentRows.getOrDefault(entryKey, 0);
    }

    /** Host's part: the user puts the focus on the row of the entry. */
    @Override
    public void setEntryCurrentRowIndex(String entryKey, int rowIndex) {
        currentRows.put(entryKey, rowIndex);
    }
}
