// Stand-in for the platform's repackaged map factory: hands on to Guava.
package kd.wtc.wtbs.common.util.third.collect;

import java.util.HashMap;
import java.util.LinkedHashMap;

public final class Maps {
    private Maps() {
    }

    /** Raw, as the platform's is, so a caller may cast it to the map it wants. */
    @SuppressWarnings("rawtypes")
    public static HashMap newHashMapWithExpectedSize(int expectedSize) {
        return com.google.common.collect.Maps.newHashMapWithExpectedSize(expectedSize);
    }

    public static <K, V> LinkedHashMap<K, V> newLinkedHashMapWithExpectedSize(int expectedSize) {
        return com.google.common.collect.Maps.newLinkedHashMapWithExpectedSize(expectedSize);
    }
}
