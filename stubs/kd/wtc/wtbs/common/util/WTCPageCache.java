// Stand-in for the platform's typed page cache: keeps each value in the view's page cache as JSON.
package kd.wtc.wtbs.common.util;

import com.alibaba.fastjson.JSON;

import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;

public class WTCPageCache {
    private final IPageCache pageCache;

    public WTCPageCache(IFormView view) {
        this.pageCache = view.getPageCache();
    }

    /** The value of the key read back as the type, or null when the key is not cached. */
    public <T> T get(String key, Class<T> type) {
        String text = pageCache.get(key);
        return text == null ? null : JSON.parseObject(text, type);
    }

    public void put(String key, Object value) {
        pageCache.put(key, JSON.toJSONString(value));
    }

    public void remove(String key) {
        pageCache.remove(key);
    }
}
