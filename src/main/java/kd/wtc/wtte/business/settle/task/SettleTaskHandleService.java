/*
 * Handles the distributed tasks of attendance settlement (task category wtte_settle).
 */
package kd.wtc.wtte.business.settle.task;

import kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper;

public final class SettleTaskHandleService {
    private static final SettleTaskHandleService INSTANCE = new SettleTaskHandleService();

    private SettleTaskHandleService() {
    }

    public static SettleTaskHandleService getInstance() {
        return INSTANCE;
    }

    /** Asks the task service to stop the settlement task. */
    public void terminateSettleTask(long taskId) {
        WTCDistributeTaskHelper.terminateTask(taskId, "wtte_settle");
    }
}
