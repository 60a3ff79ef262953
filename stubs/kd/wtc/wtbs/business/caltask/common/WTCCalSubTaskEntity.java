// Stand-in for the platform's calculation sub-task: a row of the category's "subtask" table.
package kd.wtc.wtbs.business.caltask.common;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class WTCCalSubTaskEntity {
    private final DynamicObject row;

    public WTCCalSubTaskEntity(DynamicObject row) {
        this.row = row;
    }

    public long getId() {
        return row.getLong("id");
    }

    public Date getStartDate() {
        return row.getDate("startdate");
    }
}
