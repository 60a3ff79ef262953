// Stand-in for the platform's shift evaluation service: reads the roster rows (wts_roster) of persons or of
// attendance files in the store.
package kd.wtc.wtbs.business.web.evaluation;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public final class EvaluationServiceHelper {
    private EvaluationServiceHelper() {
    }

    /** The shifts of the persons (attperson) from the day of start to the day of end (rosterdate). */
    public static DutyShiftResponse getDutyShifts(List<Long> attPersonIds, Date start, Date end) {
        return new DutyShiftResponse(rosters("attperson", attPersonIds, start, end));
    }

    /** The shifts of the attendance files (attfilebo) from the day of start to the day of end (rosterdate). */
    public static DutyShiftResponse getDutyShiftsByAttFileBoId(List<Long> attFileBoIds, Date start, Date end) {
        return new DutyShiftResponse(rosters("attfilebo", attFileBoIds, start, end), "attfilebo");
    }

    /** The roster rows whose owner field holds one of the ids, from the day of start to the day of end. */
    private static List<DynamicObject> rosters(String ownerField, List<Long> ownerIds, Date start, Date end) {
        return Store.query("wts_roster", null, new QFilter(ownerField, "in", ownerIds),
                new QFilter("rosterdate", ">=", WTCDateUtils.getZeroDate(start)),
                new QFilter("rosterdate", "<", new Date(WTCDateUtils.getZeroDate(end).getTime() + 86_400_000L)));
    }
}
