// Stand-in for the platform's task form support: the elapsed time of a task as text.
package kd.wtc.wtbs.business.calreport;

import kd.bos.dataentity.resource.ResManager;

public final class TaskFormSupport {
    private static final TaskFormSupport INSTANCE = new TaskFormSupport();

    public static TaskFormSupport getInstance() {
        return INSTANCE;
    }

    /** Milliseconds as hours, minutes and seconds, leaving out leading zero units: 3723000 gives 1时2分3秒. */
    public String getTimeCostStr(long timeCost) {
        long seconds = timeCost / 1000;
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        String text = (hours > 0 ? hours + ResManager.loadKDString("时", "TaskFormSupport_0", "wtc-wtbs-business") : "")
                + (hours > 0 || minutes > 0 ? minutes + ResManager.loadKDString("分", "TaskFormSupport_1", "wtc-wtbs-business") : "");
        return text + seconds % 60 + ResManager.loadKDString("秒", "TaskFormSupport_2", "wtc-wtbs-business");
    }
}
