// Stand-in for the platform's organisation helpers: a list's default organisation is the request
// context's current organisation (0, none, unless a run sets one).
package kd.wtc.wtbs.business.util;

import kd.bos.context.RequestContext;
import kd.bos.mvc.list.ListView;

public final class WTCOrgUtils {
    private WTCOrgUtils() {
    }

    public static long getDefaultOrgIdOfList(ListView view) {
        return RequestContext.get().getOrgId();
    }
}
