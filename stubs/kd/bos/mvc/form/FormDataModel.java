// Stand-in for the host platform's form data model: one data entity; setting a value that changes it fires
// propertyChanged on the view's plug-ins, except while the view binds or the model is in init. A boolean property
// is false when unset. A reference that the application's metadata declares, set by its id, holds the referenced
// row (none for 0).
package kd.bos.mvc.form;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BooleanProp;
import kd.bos.host.Metadata;
import kd.bos.host.Store;

public class FormDataModel implements IDataModel {
    private final FormView view;
    private DynamicObject dataEntity;
    private boolean init;
    private boolean dataChanged;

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

    /** Host's part: while the view binds its data, a value set fires no event. */
    void setInit(boolean init) {
        this.init = init;
    }

    /** Host's part: the values of a stored row, set without events. */
    void load(DynamicObject row) {
        row.getDataEntityType().getProperties().forEach(p -> dataEntity.set(p.getName(), row.get(p.getName())));
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public Object getValue(String name) {
        return dataEntity.get(name);
    }

    @Override
    public void setValue(String name, Object value) {
        DynamicProperty property = dataEntity.getDataEntityType().getProperty(name);
        Object newValue = property instanceof BooleanProp ? Boolean.TRUE.equals(value) : value;
        String referenced = Metadata.referencedEntity(dataEntity.getDataEntityType().getName(), name);
        if (referenced != null && newValue != null && !(newValue instanceof DynamicObject)) {
            newValue = ((Number) newValue).longValue() == 0L ? null : Store.reference(referenced, newValue);
        }
        Object old = dataEntity.get(name);
        if (Objects.equals(key(old), key(newValue)) && dataEntity.containsProperty(name)) {
            return;
        }
        dataEntity.set(name, newValue);
        if (init) {
            return;
        }
        dataChanged = true;
        PropertyChangedArgs args = new PropertyChangedArgs(dataEntity.getDataEntityType().getProperty(name),
                new ChangeData[]{new ChangeData(0, old, newValue)});
        view.getPlugins().forEach(p -> p.propertyChanged(args));
    }

    /** A reference compares by its id. */
    private static Object key(Object value) {
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }

    /** From here to endInit, values are set without events. */
    public void beginInit() {
        init = true;
    }

    public void endInit() {
        init = false;
    }

    public boolean getDataChanged() {
        return dataChanged;
    }

    @Override
    public void setDataChanged(boolean dataChanged) {
        this.dataChanged = dataChanged;
    }

    /** The stand-in model lives in the view, so there is no page cache to update. */
    @Override
    public void updateCache() {
    }
}
