/*
 * A closed range of dates, from its begin to its end, that the calculation detail form builds its
 * grids for.
 */
package kd.wtc.wtte.formplugin.web.attcalculate;

import java.util.Date;

public class DateRange extends kd.wtc.wtbs.common.model.DateRange {

    public DateRange(Date begin, Date end) {
        super(begin, end);
    }

    public static DateRange range(Date begin, Date end) {
        return new DateRange(begin, end);
    }
}
