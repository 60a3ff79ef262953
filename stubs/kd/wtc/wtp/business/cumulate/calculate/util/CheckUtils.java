// Stand-in for the platform's quota calculation checks.
package kd.wtc.wtp.business.cumulate.calculate.util;

import java.math.BigDecimal;

public final class CheckUtils {
    private CheckUtils() {
    }

    /** Whether the number is null or zero at any scale. */
    public static boolean isZero(BigDecimal value) {
        return value == null || value.signum() == 0;
    }
}
