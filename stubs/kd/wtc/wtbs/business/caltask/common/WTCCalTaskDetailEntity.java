// Stand-in for the platform's calculation task detail (one attendance file of a task): a row of the
// category's "taskdetail" table.
package kd.wtc.wtbs.business.caltask.common;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class WTCCalTaskDetailEntity {
    private final DynamicObject row;

    public WTCCalTaskDetailEntity(DynamicObject row) {
        this.row = row;
    }

    public long getTaskId() {
        return row.getLong("taskid");
    }

    public long getAttFileBoId() {
        return row.getLong("attfileboid");
    }

    public Date getRealCalStartDate() {
        return row.getDate("realcalstartdate");
    }

    public Date getRealCalEndDate() {
        return row.getDate("realcalenddate");
    }
}
