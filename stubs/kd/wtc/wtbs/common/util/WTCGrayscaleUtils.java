// Stand-in for the platform's grayscale switches: read from system properties.
package kd.wtc.wtbs.common.util;

public final class WTCGrayscaleUtils {
    private WTCGrayscaleUtils() {
    }

    /** Whether archive control is switched on (system property wtc.grayscale.archctrl). */
    public static boolean isArchCtrlOpen() {
        return Boolean.getBoolean("wtc.grayscale.archctrl");
    }
}
