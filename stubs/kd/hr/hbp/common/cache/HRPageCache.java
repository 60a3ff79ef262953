// Stand-in for the platform's typed page cache: values kept as JSON in the page cache of a view.
package kd.hr.hbp.common.cache;

import com.alibaba.fastjson.JSON;

import kd.bos.form.IPageCache;

public class HRPageCache {
    private final IPageCache pageCache;

    public HRPageCache(IPageCache pageCache) {
        this.pageCache = pageCache;
    }

    /** The value of the key as cached (its JSON), or null. */
    public String get(String key) {
        return pageCache.get(key);
    }

    /** The value of the key read back as the type, or null when the key is not cached. */
    public <T> T get(String key, Class<T> type) {
        String value = pageCache.get(key);
        return value == null ? null : JSON.parseObject(value, type);
    }

    public void put(String key, Object value) {
        pageCache.put(key, JSON.toJSONString(value));
    }

    public void remove(String key) {
        pageCache.remove(key);
    }
}
