// Stand-in for the platform's immutable set factory: hands on to Guava.
package kd.hr.hbp.common.util.guava;

import com.google.common.collect.ImmutableSet;

public final class ImmutableSetUtil {
    private ImmutableSetUtil() {
    }

    @SafeVarargs
    public static <E> ImmutableSet<E> of(E... elements) {
        return ImmutableSet.copyOf(elements);
    }

    /** Six elements and an array of the others (as an array, so a call with more elements takes the one above). */
    public static <E> ImmutableSet<E> of(E e1, E e2, E e3, E e4, E e5, E e6, E[] others) {
        return ImmutableSet.of(e1, e2, e3, e4, e5, e6, others);
    }
}
