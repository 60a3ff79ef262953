// Stand-in for the platform's effective card of an attendance file: a row of wtpm_effectivecard (attfilebo,
// effectivecardtype, attcard, shiftdate, effectivecarddate, mustpoint, source).
package kd.wtc.wtbs.common.model.sign;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class EffectiveCardVo {
    private final DynamicObject row;

    public EffectiveCardVo(DynamicObject row) {
        this.row = row;
    }

    public String getEffectiveCardType() {
        return row.getString("effectivecardtype");
    }

    public String getAttCard() {
        return row.getString("attcard");
    }

    public Date getShiftDate() {
        return row.getDate("shiftdate");
    }

    public Date getEffectiveCardDate() {
        return row.getDate("effectivecarddate");
    }

    public Boolean getMustpoint() {
        return row.getBoolean("mustpoint");
    }

    public Long getSourceId() {
        return row.getLong("source");
    }
}
