/*
 * Works out the owning dates that the filters of an attendance record report cover.
 */
package kd.wtc.wtte.business.report;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * <p>考勤记录报表过滤服务</p>
 */
public final class AttRecordSumListRFService {
    private AttRecordSumListRFService() {
    }

    /**
     * The first and last owning date that the filters cover: the attendance period's begin and end
     * dates ("attperiodentry"), narrowed by the owning-date range ("owndatestart", "owndateend")
     * when both ends are given. Empty when neither bounds the dates, or when they do not overlap.
     */
    public static List<Date> getFilterDateList(final Map<String, Object> qFilters) {
        Date begin = null;
        Date end = null;
        Object period = qFilters.get("attperiodentry");
        if (period instanceof DynamicObject) {
            begin = ((DynamicObject) period).getDate("begindate");
            end = ((DynamicObject) period).getDate("enddate");
        }
        Date start = (Date) qFilters.get("owndatestart");
        Date finish = (Date) qFilters.get("owndateend");
        if (start != null && finish != null) {
            begin = begin == null || start.after(begin) ? start : begin;
            end = end == null || finish.before(end) ? finish : end;
        }
        List<Date> dates = new ArrayList<>(2);
        if (begin != null && end != null && !begin.after(end)) {
            dates.add(begin);
            dates.add(end);
        }
        return dates;
    }
}
