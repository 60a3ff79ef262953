/*
 * Queries the settle records (wtte_settle) and the details of their settlement tasks
 * (wtte_settletaskdetail, one attendance file of a task, linked to it by taskid).
 */
package kd.wtc.wtte.business.settle;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public final class AttSettleQueryServiceImpl {
    private static final AttSettleQueryServiceImpl INSTANCE = new AttSettleQueryServiceImpl();

    private static final HRBaseServiceHelper SETTLE_HELPER = new HRBaseServiceHelper("wtte_settle");
    private static final HRBaseServiceHelper TASK_DETAIL_HELPER = new HRBaseServiceHelper("wtte_settletaskdetail");

    private AttSettleQueryServiceImpl() {
    }

    public static AttSettleQueryServiceImpl getInstance() {
        return INSTANCE;
    }

    /**
     * The settle records of the ids that pass the filter (none for null), with the comma-separated fields.
     */
    public DynamicObject[] queryAttSettle(String properties, List<?> ids, QFilter filter) {
        return SETTLE_HELPER.query(properties, new QFilter[]{new QFilter("id", "in", ids), filter});
    }

    /**
     * The details of the tasks that pass the filter (none for null), with the comma-separated fields.
     */
    public DynamicObject[] queryAttSettleTaskDetail(String properties, List<?> taskIds, QFilter filter) {
        return TASK_DETAIL_HELPER.query(properties, new QFilter[]{new QFilter("taskid", "in", taskIds), filter});
    }
}
