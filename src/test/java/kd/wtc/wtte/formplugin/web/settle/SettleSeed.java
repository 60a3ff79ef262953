package kd.wtc.wtte.formplugin.web.settle;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** Settle records with their tasks and task details, as the settlement pages read them. */
final class SettleSeed {
    static final HRBaseServiceHelper SETTLES = new HRBaseServiceHelper("wtte_settle");
    static final HRBaseServiceHelper TASKS = new HRBaseServiceHelper("wtte_settletask");
    static final HRBaseServiceHelper DETAILS = new HRBaseServiceHelper("wtte_settletaskdetail");

    private SettleSeed() {
    }

    /**
     * A settle record of period 7 and org 42 (number, type, mode, status, creator) with its task (status,
     * failed persons, 3723 s); gives the record's id.
     */
    static long settle(String number, String type, String mode, String status, long creator, String taskStatus,
            int failed) {
        DynamicObject task = TASKS.generateEmptyDynamicObject();
        task.set("taskstatus", taskStatus);
        task.set("failedattperson", failed);
        task.set("timecost", 3723000L);
        DynamicObject settle = SETTLES.generateEmptyDynamicObject();
        settle.set("number", number);
        settle.set("settletype", type);
        settle.set("settlemode", mode);
        settle.set("settlestatus", status);
        settle.set("settleperiod", 7L);
        settle.set("org", 42L);
        settle.set("creator", creator);
        settle.set("task", TASKS.saveOne(task));
        return (Long) SETTLES.saveOne(settle);
    }

    static long taskOf(long settleId) {
        return SETTLES.queryOne(settleId).getLong("task");
    }

    /** A detail of the record's task: the file version, its business id and the detail's state. */
    static long detail(long settleId, long attFileId, long attFileBoId, String state) {
        DynamicObject detail = DETAILS.generateEmptyDynamicObject();
        detail.set("taskid", taskOf(settleId));
        detail.set("attfile", attFileId);
        detail.set("attfileboid", attFileBoId);
        detail.set("taskdetailstate", state);
        return (Long) DETAILS.saveOne(detail);
    }
}
