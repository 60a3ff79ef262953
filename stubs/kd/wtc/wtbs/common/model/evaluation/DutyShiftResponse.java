// Stand-in for the platform's answer of the shift evaluation: the shifts of the persons or attendance files asked
// for, by day, and the shifts (wtbd_shift) they name.
package kd.wtc.wtbs.common.model.evaluation;

import java.util.Date;
import java.util.List;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class DutyShiftResponse {
    private final List<DynamicObject> rosters;
    private final String ownerField;

    public DutyShiftResponse(List<DynamicObject> rosters) {
        this(rosters, "attperson");
    }

    /** The roster rows, each of the person or file in its owner field (attperson, attfilebo). */
    public DutyShiftResponse(List<DynamicObject> rosters, String ownerField) {
        this.rosters = rosters;
        this.ownerField = ownerField;
    }

    /** The shift of the person (or file) on the day of the date. */
    public Optional<DutyShift> getDutyShift(Long ownerId, Date date) {
        return rosters.stream().filter(roster -> roster.getLong(ownerField) == ownerId
                && WTCDateUtils.getZeroDate(roster.getDate("rosterdate")).equals(WTCDateUtils.getZeroDate(date)))
                .findFirst().map(DutyShift::new);
    }

    /** The shift of the id. */
    public Optional<Shift> getShiftHisData(Long shiftVid) {
        return Store.query("wtbd_shift", null, new QFilter("id", "=", shiftVid)).stream().findFirst().map(Shift::new);
    }
}
