// Stand-in for the platform's string checks: null counts as empty.
package kd.wtc.wtbs.common.util;

import java.util.Objects;

public final class WTCStringUtils {
    private WTCStringUtils() {
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    public static boolean equals(String left, String right) {
        return Objects.equals(left, right);
    }

    public static String joinOnComma(String... parts) {
        return String.join(",", parts);
    }

    public static String joinOnDot(String... parts) {
        return String.join(".", parts);
    }
}
