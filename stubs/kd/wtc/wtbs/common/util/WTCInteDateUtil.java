// Stand-in for the platform's internationalized date utilities: dates in the system time zone and the user's
// date format (the stand-in host's users keep the default, yyyy-MM-dd).
package kd.wtc.wtbs.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class WTCInteDateUtil {
    private static final String USER_DATE_FORMAT = "yyyy-MM-dd";

    private WTCInteDateUtil() {
    }

    public static String formatDateBySysTzAndUserFmt(Date date) {
        if (date == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(USER_DATE_FORMAT);
        format.setTimeZone(TimeZone.getDefault());
        return format.format(date);
    }
}
