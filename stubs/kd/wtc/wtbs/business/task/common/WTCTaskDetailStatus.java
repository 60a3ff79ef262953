// Stand-in for the platform's statuses of a task detail (one attendance file of a task), as stored.
package kd.wtc.wtbs.business.task.common;

public final class WTCTaskDetailStatus {
    public static final String SUCCESS = "1";

    private WTCTaskDetailStatus() {
    }
}
