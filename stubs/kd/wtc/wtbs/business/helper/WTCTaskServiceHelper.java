// Stand-in for the platform's calculation task service: the tasks, sub-tasks and details of a task category's
// tasks, read from the store's "category + task", "category + subtask" and "category + taskdetail" tables (the
// last two hold the task's id in "taskid"); a task that isn't stored (id null or 0) loads empty, counts 0.
package kd.wtc.wtbs.business.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskEntity;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;

public final class WTCTaskServiceHelper {
    private WTCTaskServiceHelper() {
    }

    /** The task of the category of the id that passes the conditions; an empty one (counts 0) for none. */
    public static WTCCalTaskEntity loadTaskByTaskId(String category, Long taskId, QFilter[] conditions) {
        DynamicObject task = taskId == null ? null
                : WTCTaskInstanceHelper.getRepository(category).loadTaskDynByTaskId(taskId, conditions);
        return new WTCCalTaskEntity(task == null ? new DynamicObject(new DynamicObjectType(category + "task")) : task);
    }

    public static List<WTCCalSubTaskEntity> batchLoadSubTaskByTaskId(String category, long taskId, QFilter filter) {
        return Arrays.stream(new HRBaseServiceHelper(category + "subtask")
                .loadDynamicObjectArray(new QFilter[]{new QFilter("taskid", "=", taskId), filter}))
                .map(WTCCalSubTaskEntity::new).collect(Collectors.toCollection(ArrayList::new));
    }

    /** The task's details, each as its fields by name, a reference by its id. */
    public static List<Map<String, Object>> batchTaskDetailByTaskIdToMap(String category, long taskId) {
        List<Map<String, Object>> details = new ArrayList<>();
        for (DynamicObject row : batchLoadTaskDetailDyn(category, null, taskId, 0L, null, null)) {
            Map<String, Object> detail = new LinkedHashMap<>();
            for (IDataEntityProperty property : row.getDataEntityType().getProperties()) {
                Object value = row.get(property.getName());
                detail.put(property.getName(), value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
            }
            details.add(detail);
        }
        return details;
    }

    public static WTCCalTaskDetailEntity loadWTCCalTaskDetailEntity(String category, long detailId) {
        DynamicObject row = new HRBaseServiceHelper(category + "taskdetail").queryOne(detailId);
        return row == null ? null : new WTCCalTaskDetailEntity(row);
    }

    /**
     * The details of the task (of its sub-task, unless 0) that pass the filter, with the comma-separated
     * fields (all when null), in stored order: no caller asks for another.
     */
    public static List<DynamicObject> batchLoadTaskDetailDyn(String category, String properties, long taskId,
            long subTaskId, QFilter filter, String orderBy) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(category + "taskdetail");
        QFilter[] filters = {new QFilter("taskid", "=", taskId),
            subTaskId == 0L ? null : new QFilter("subtaskid", "=", subTaskId), filter};
        return Arrays.asList(properties == null ? helper.loadDynamicObjectArray(filters)
                : helper.query(properties, filters));
    }
}
