// Stand-in for the platform's repackaged string utilities.
package kd.wtc.wtbs.common.util.third.util;

import com.google.common.base.CharMatcher;
import com.google.common.base.Splitter;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    /** Whether the text holds more than whitespace. */
    public static boolean isNotBlank(CharSequence text) {
        return text != null && text.toString().trim().length() > 0;
    }

    public static boolean equals(CharSequence left, CharSequence right) {
        return left == null ? right == null : right != null && left.toString().contentEquals(right);
    }

    /** The elements' texts joined with the separator. */
    public static String join(Iterable<?> elements, String separator) {
        return com.google.common.base.Joiner.on(separator).useForNull("null").join(elements);
    }

    /** The text's parts between any of the separator characters, empty parts left out; null for null. */
    public static String[] split(String text, String separatorChars) {
        return text == null ? null
                : Splitter.on(CharMatcher.anyOf(separatorChars)).omitEmptyStrings().splitToList(text).toArray(new String[0]);
    }
}
