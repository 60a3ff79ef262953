// Stand-in for the platform's answer of the shift evaluation: the shifts of the persons asked for, by day.
package kd.wtc.wtbs.common.model.evaluation;

import java.util.Date;
import java.util.List;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class DutyShiftResponse {
    private final List<DynamicObject> rosters;

    public DutyShiftResponse(List<DynamicObject> rosters) {
        this.rosters = rosters;
    }

    /** The shift of the person on the day of the date. */
    public Optional<DutyShift> getDutyShift(Long attPersonId, Date date) {
        return rosters.stream().filter(roster -> roster.getLong("attperson") == attPersonId
                && WTCDateUtils.getZeroDate(roster.getDate("rosterdate")).equals(WTCDateUtils.getZeroDate(date)))
                .findFirst().map(DutyShift::new);
    }
}
