// Stand-in for the platform's repackaged list factory: hands on to Guava.
package kd.wtc.wtbs.common.util.third.collect;

import java.util.ArrayList;

public final class Lists {
    private Lists() {
    }

    public static <E> ArrayList<E> newArrayListWithCapacity(int initialArraySize) {
        return com.google.common.collect.Lists.newArrayListWithCapacity(initialArraySize);
    }

    @SafeVarargs
    public static <E> ArrayList<E> newArrayList(E... elements) {
        return com.google.common.collect.Lists.newArrayList(elements);
    }

    public static <E> ArrayList<E> newArrayListWithExpectedSize(int expectedSize) {
        return com.google.common.collect.Lists.newArrayListWithExpectedSize(expectedSize);
    }
}
