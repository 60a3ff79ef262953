// Stand-in for the platform's typed page cache: keeps each value in the view's page cache as JSON, as the
// HR page cache does.
package kd.wtc.wtbs.common.util;

import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.hr.hbp.common.cache.HRPageCache;

public class WTCPageCache extends HRPageCache {
    public WTCPageCache(IFormView view) {
        super(view.getPageCache());
    }

    public WTCPageCache(IPageCache pageCache) {
        super(pageCache);
    }
}
