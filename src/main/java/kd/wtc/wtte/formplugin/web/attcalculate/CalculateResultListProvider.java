/*
 * Supplies the rows of the calculation-result list. It adds the linked task to the queried fields
 * so each row carries its task. On every page fetch it adds a text column for the "view task"
 * link, formats the cost from the task's elapsed time, and fills in the link text.
 */
package kd.wtc.wtte.formplugin.web.attcalculate;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.property.TextProp;
import kd.bos.mvc.list.ListDataProvider;
import kd.wtc.wtbs.business.calreport.TaskFormSupport;
import kd.wtc.wtte.common.constants.IAttCalculateConstants;

public class CalculateResultListProvider extends ListDataProvider implements IAttCalculateConstants {

    @Override
    public List<ListField> getListFields() {
        List<ListField> listFields = super.getListFields();
        // Without this field, the taskid.timecost read in getData would not be loaded.
        ListField field = new ListField("taskid");
        field.setFieldName("taskid");
        field.setEntityName(getEntityType().getName());
        listFields.add(field);
        return listFields;
    }

    @Override
    public DynamicObjectCollection getData(int start, int limit) {
        DynamicObjectCollection collection = super.getData(start, limit);
        //增加一列自定义属性（是否跳转查看核算任务页）
        TextProp toTaskPageCol = new TextProp();
        toTaskPageCol.setName("totaskpage");
        // The property is added to the row type of the returned page, so every row on that page
        // can hold the link text.
        collection.getDynamicObjectType().getProperties().add(toTaskPageCol);
        collection.forEach(row -> {
            long timeCost = row.getLong("taskid.timecost");
            // Cost is written only when the list actually has that column.
            if(row.containsProperty("cost")) {
                row.set("cost", TaskFormSupport.getInstance().getTimeCostStr(timeCost));
            }
            if(row.containsProperty("totaskpage")) {
                row.set("totaskpage", ResManager.loadKDString("查看核算任务", "CalculateResultListProvider_3", "wtc-wtte-formplugin", new Object[0]));
            }
        });
        return collection;
    }
}
