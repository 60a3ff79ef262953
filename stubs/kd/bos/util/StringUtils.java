// Stand-in for the host platform's string utilities.
package kd.bos.util;

public final class StringUtils {
    private StringUtils() {
    }

    public static String getEmpty() {
        return "";
    }
}
