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
}
