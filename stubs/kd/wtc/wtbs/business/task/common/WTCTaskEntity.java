// Stand-in for the platform's distributed task: a row of the task category's task table.
package kd.wtc.wtbs.business.task.common;

import kd.bos.dataentity.entity.DynamicObject;

public class WTCTaskEntity {
    protected final DynamicObject row;

    public WTCTaskEntity(DynamicObject row) {
        this.row = row;
    }

    public long getId() {
        return row.getLong("id");
    }

    public String getVersion() {
        return row.getString("version");
    }

    public long getCreatorId() {
        return row.getLong("creator");
    }
}
