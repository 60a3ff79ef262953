// Stand-in for the platform's attendance file schedule service: queries the schedule rows
// (wtp_attfileschedule: attfilebo, startdate, enddate and one scheme field per schedule key) in the store.
package kd.wtc.wtbs.business.web.file.schedule;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class AttFileScheduleServiceImpl {
    private static final AttFileScheduleServiceImpl INSTANCE = new AttFileScheduleServiceImpl();

    public static AttFileScheduleServiceImpl getInstance() {
        return INSTANCE;
    }

    /** For each key, the files' schedule rows that assign a scheme of that key, by file business id. */
    public Map<String, Map<Long, List<DynamicObject>>> queryAttFileSchedule(List<String> keys, List<Long> attFileBoIds) {
        Map<String, Map<Long, List<DynamicObject>>> schedules = new HashMap<>();
        for (String key : keys) {
            List<DynamicObject> rows = Store.query("wtp_attfileschedule", null,
                    new QFilter("attfilebo", "in", attFileBoIds), new QFilter(key, "is not null", null));
            schedules.put(key, rows.stream().collect(Collectors.groupingBy(row -> row.getLong("attfilebo"))));
        }
        return schedules;
    }
}
