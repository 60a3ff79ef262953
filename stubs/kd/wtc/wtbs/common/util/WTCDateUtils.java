// Stand-in for the platform's date utilities.
package kd.wtc.wtbs.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.util.Date;

public final class WTCDateUtils {
    private WTCDateUtils() {
    }

    /** The start of the date's day, in the default time zone. */
    public static Date getZeroDate(Date date) {
        ZoneId zone = ZoneId.systemDefault();
        return Date.from(date.toInstant().atZone(zone).toLocalDate().atStartOfDay(zone).toInstant());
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
}
