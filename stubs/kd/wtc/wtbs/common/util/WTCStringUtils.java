// Stand-in for the platform's string checks: null counts as empty.
package kd.wtc.wtbs.common.util;

public final class WTCStringUtils {
    private WTCStringUtils() {
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }
}
