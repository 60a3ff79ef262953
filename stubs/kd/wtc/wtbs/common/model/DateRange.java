// Stand-in for the platform's date range: a start and an end.
package kd.wtc.wtbs.common.model;

import java.util.Date;

public class DateRange {
    private final Date start;
    private final Date end;

    public DateRange(Date start, Date end) {
        this.start = start;
        this.end = end;
    }

    public static DateRange range(Date begin, Date end) {
        return new DateRange(begin, end);
    }

    public Date getBegin() {
        return start;
    }

    public Date getEnd() {
        return end;
    }
}
