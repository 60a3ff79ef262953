// Stand-in for the platform's repackaged collection checks: null counts as empty.
package kd.wtc.wtbs.common.util.third.util;

import java.util.Collection;

public final class CollectionUtils {
    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
