// Stand-in for the host platform's form data model: one data entity; setting a value fires
// propertyChanged on the view's plug-ins.
package kd.bos.mvc.form;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;

public class FormDataModel implements IDataModel {
    private final FormView view;
    private final DynamicObject dataEntity;

    public FormDataModel(FormView view, String entityName) {
        this.view = view;
        this.dataEntity = new DynamicObject(new DynamicObjectType(entityName));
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
        Object old = dataEntity.get(name);
        dataEntity.set(name, value);
        PropertyChangedArgs args = new PropertyChangedArgs(dataEntity.getDataEntityType().getProperty(name),
                new ChangeData[]{new ChangeData(0, old, value)});
        view.getPlugins().forEach(p -> p.propertyChanged(args));
    }
}
