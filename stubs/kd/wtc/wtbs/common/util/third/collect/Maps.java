// Stand-in for the platform's repackaged map factory: hands on to Guava.
package kd.wtc.wtbs.common.util.third.collect;

import java.util.HashMap;
import java.util.LinkedHashMap;

public final class Maps {
    private Maps() {
    }

    public static <K, V> HashMap<K, V> newHashMapWithExpectedSize(int expectedSize) {
        return com.google.common.collect.Maps.newHashMapWithExpectedSize(expectedSize);
    }

    public static <K, V> LinkedHashMap<K, V> newLinkedHashMapWithExpectedSize(int expectedSize) {
        return com.google.common.collect.Maps.newLinkedHashMapWithExpectedSize(expectedSize);
    }
}
