// Stand-in for the platform's shift of a person on a day: its date attribute, date type, shift and day.
package kd.wtc.wtbs.common.model.evaluation;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class DutyShift {
    private final DynamicObject roster;

    /** The shift of a roster row (wts_roster: dateattribute code, datetype reference, shift, rosterdate). */
    public DutyShift(DynamicObject roster) {
        this.roster = roster;
    }

    public DateAttribute getDateAttribute() {
        return DateAttribute.of(roster.getString("dateattribute"));
    }

    /** The date type of the roster's wtbd_datetype reference, or null. */
    public DateTypeModel getDateTypeModel() {
        DynamicObject dateType = roster.getDynamicObject("datetype");
        return dateType == null ? null : new DateTypeModel(dateType.getString("name"));
    }

    /** The id of the shift (wtbd_shift) the roster gives. */
    public Long getShiftVid() {
        return roster.getLong("shift");
    }

    public Date getRosterDate() {
        return roster.getDate("rosterdate");
    }
}
