package kd.wtc.wtte.formplugin.web.settle;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtte.formplugin.web.attrecord.Seed;

/** Settle records with their tasks and task details, as the settlement pages read them. */
final class SettleSeed {
    static final HRBaseServiceHelper SETTLES = new HRBaseServiceHelper("wtte_settle");
    static final HRBaseServiceHelper TASKS = new HRBaseServiceHelper("wtte_settletask");

    private SettleSeed() {
    }

    /**
     * A settle record of period 7 and org 42 (number, type, mode, status, creator) with its task (status,
     * failed persons, 3723 s); gives the record's id.
     */
    static long settle(String number, String type, String mode, String status, long creator, String taskStatus,
            int failed) {
        DynamicObject task = Seed.save("wtte_settletask", "taskstatus", taskStatus, "failedattperson", failed,
                "timecost", 3723000L);
        return (Long) Seed.save("wtte_settle", "number", number, "settletype", type, "settlemode", mode,
                "settlestatus", status, "settleperiod", 7L, "org", 42L, "creator", creator, "task", task.getPkValue())
                .getPkValue();
    }

    static long taskOf(long settleId) {
        return SETTLES.queryOne(settleId).getLong("task");
    }

    /** A detail of the record's task: the file version, its business id and the detail's state. */
    static long detail(long settleId, long attFileId, long attFileBoId, String state) {
        return (Long) Seed.save("wtte_settletaskdetail", "taskid", taskOf(settleId), "attfile", attFileId,
                "attfileboid", attFileBoId, "taskdetailstate", state).getPkValue();
    }
}
