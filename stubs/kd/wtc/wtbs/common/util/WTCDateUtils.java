// Stand-in for the platform's date utilities.
package kd.wtc.wtbs.common.util;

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
}
