// Stand-in for the platform's date utilities.
package kd.wtc.wtbs.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;

public final class WTCDateUtils {
    private WTCDateUtils() {
    }

    /** The start of the date's day, in the default time zone. */
    public static Date getZeroDate(Date date) {
        return toDate(toLocalDate(date));
    }

    /** The last millisecond of the date's day, in the default time zone. */
    public static Date getDayLastDate(Date date) {
        return new Date(toDate(toLocalDate(date).plusDays(1)).getTime() - 1);
    }

    /** The date written with the pattern; null for no date. */
    public static String date2Str(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    /** Whether the two ranges, each closed at both ends, share a moment. */
    public static boolean hasIntersectionLCRC(Date start1, Date end1, Date start2, Date end2) {
        return !start1.after(end2) && !start2.after(end1);
    }

    /** The text read with the pattern; null for no text. */
    public static Date str2Date(String text, String pattern) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(text, e);
        }
    }

    /** The date moved by the amount of the Calendar field (1 a year, 6 a day of the year...). */
    public static Date add(Date date, int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(field, amount);
        return calendar.getTime();
    }

    /** The first day of the current year. */
    public static Date getBeginDayOfYear() {
        return getBeginDayOfYear(new Date());
    }

    /** The first day of the current month. */
    public static Date getBeginDayOfMonth() {
        return getBeginDayOfMonth(new Date());
    }

    public static Date getBeginDayOfYear(Date date) {
        return toDate(toLocalDate(date).withDayOfYear(1));
    }

    /** The start of the year's last day. */
    public static Date getEndDayOfYear(Date date) {
        LocalDate day = toLocalDate(date);
        return toDate(day.withDayOfYear(day.lengthOfYear()));
    }

    public static Date getBeginDayOfMonth(Date date) {
        return toDate(toLocalDate(date).withDayOfMonth(1));
    }

    /** The start of the month's last day. */
    public static Date getEndDayOfMonth(Date date) {
        LocalDate day = toLocalDate(date);
        return toDate(day.withDayOfMonth(day.lengthOfMonth()));
    }

    /** The date moved by the number of days, its time of day kept. */
    public static Date addDays(Date date, int days) {
        return Date.from(date.toInstant().atZone(ZoneId.systemDefault()).plusDays(days).toInstant());
    }

    /** The date as the pattern writes it, read back: "yyyy-MM-dd" gives the start of its day. */
    public static Date date2date(Date date, String pattern) {
        return str2Date(date2Str(date, pattern), pattern);
    }

    private static LocalDate toLocalDate(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static Date toDate(LocalDate day) {
        return Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
