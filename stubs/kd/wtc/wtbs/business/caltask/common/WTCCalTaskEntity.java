// Stand-in for the platform's calculation task: a task row with its counts of attendance files.
package kd.wtc.wtbs.business.caltask.common;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.task.common.WTCTaskEntity;

public class WTCCalTaskEntity extends WTCTaskEntity {
    public WTCCalTaskEntity(DynamicObject row) {
        super(row);
    }

    public int getTotalAttFile() {
        return row.getInt("totalattfile");
    }

    public int getRunAttFile() {
        return row.getInt("runattfile");
    }

    public int getSucceedAttFile() {
        return row.getInt("succeedattfile");
    }

    public int getFailedAttFile() {
        return row.getInt("failedattfile");
    }

    public int getNotRunAttFile() {
        return row.getInt("notrunattfile");
    }
}
