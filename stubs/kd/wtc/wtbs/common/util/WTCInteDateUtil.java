// Stand-in for the platform's internationalized date utilities: dates in the system time zone and the user's
// date format (the stand-in host's users keep the default, yyyy-MM-dd).
package kd.wtc.wtbs.common.util;

import java.util.Date;

public final class WTCInteDateUtil {
    private static final String USER_DATE_FORMAT = "yyyy-MM-dd";

    private WTCInteDateUtil() {
    }

    public static String formatDateBySysTzAndUserFmt(Date date) {
        return WTCDateUtils.date2Str(date, USER_DATE_FORMAT);
    }
}
