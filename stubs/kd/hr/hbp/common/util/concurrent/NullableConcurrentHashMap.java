// Stand-in for the platform's thread-safe map that also takes null keys and values.
package kd.hr.hbp.common.util.concurrent;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class NullableConcurrentHashMap<K, V> extends AbstractMap<K, V> {
    private final Map<K, V> map;

    public NullableConcurrentHashMap() {
        this(16);
    }

    public NullableConcurrentHashMap(int initialCapacity) {
        this.map = Collections.synchronizedMap(new HashMap<>(initialCapacity));
    }

    @Override
    public V get(Object key) {
        return map.get(key);
    }

    @Override
    public V put(K key, V value) {
        return map.put(key, value);
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        return map.entrySet();
    }
}
