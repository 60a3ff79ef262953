// Stand-in for the platform's repackaged string utilities.
package kd.wtc.wtbs.common.util.third.util;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    public static boolean equals(CharSequence left, CharSequence right) {
        return left == null ? right == null : right != null && left.toString().contentEquals(right);
    }

    /** The elements' texts joined with the separator. */
    public static String join(Iterable<?> elements, String separator) {
        return com.google.common.base.Joiner.on(separator).useForNull("null").join(elements);
    }
}
