// Stand-in for the platform's task repository of one task category: its tasks are the rows of the store's
// "category + task" table (wtte_tie: wtte_tietask), loaded by id and any extra conditions.
package kd.wtc.wtbs.business.task.repository;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.task.common.WTCTaskEntity;

public class WTCTaskRepository {
    public static final QFilter[] NO_CUSTOM_CONDITION = new QFilter[0];

    private final HRBaseServiceHelper taskHelper;

    public WTCTaskRepository(String category) {
        this.taskHelper = new HRBaseServiceHelper(category + "task");
    }

    /** The task row of the id that passes the conditions, or null. */
    public DynamicObject loadTaskDynByTaskId(long taskId, QFilter[] conditions) {
        QFilter[] filters = Arrays.copyOf(conditions, conditions.length + 1);
        filters[conditions.length] = new QFilter("id", "=", taskId);
        return taskHelper.loadDynamicObject(filters);
    }

    public WTCTaskEntity loadTaskByTaskId(long taskId, QFilter[] conditions) {
        DynamicObject task = loadTaskDynByTaskId(taskId, conditions);
        return task == null ? null : new WTCTaskEntity(task);
    }
}
