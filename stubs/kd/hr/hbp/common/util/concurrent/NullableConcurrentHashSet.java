// Stand-in for the platform's thread-safe set that also takes null.
package kd.hr.hbp.common.util.concurrent;

import java.util.AbstractSet;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class NullableConcurrentHashSet<E> extends AbstractSet<E> {
    private final Set<E> set;

    public NullableConcurrentHashSet(int initialCapacity) {
        this.set = Collections.synchronizedSet(new HashSet<>(initialCapacity));
    }

    @Override
    public boolean add(E element) {
        return set.add(element);
    }

    @Override
    public Iterator<E> iterator() {
        return set.iterator();
    }

    @Override
    public int size() {
        return set.size();
    }
}
