// Stand-in for the platform's date-time utilities.
package kd.hr.hbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.util.Date;

public final class HRDateTimeUtils {
    private HRDateTimeUtils() {
    }

    /** The text read with the pattern from its start. */
    public static Date parseDate(String text, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern).parse(text);
    }

    /** The date moved by the number of months, its time of day kept. */
    public static Date addMonth(Date date, int months) {
        return Date.from(date.toInstant().atZone(ZoneId.systemDefault()).plusMonths(months).toInstant());
    }

    /** The date written with the pattern; null for no date. */
    public static String format(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }
}
