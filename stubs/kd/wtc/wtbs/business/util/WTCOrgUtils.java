// Stand-in for the platform's organisation helpers: a list's default organisation is the request
// context's current organisation (0, none, unless a run sets one).
package kd.wtc.wtbs.business.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.mvc.list.ListView;

public final class WTCOrgUtils {
    private WTCOrgUtils() {
    }

    public static long getDefaultOrgIdOfList(ListView view) {
        return RequestContext.get().getOrgId();
    }

    /**
     * The organisations picked in the list's organisation filter, or else its default organisation (none
     * when 0). The stand-in list has one organisation filter, whatever its field.
     */
    public static List<Long> getDefaultSelectOrgIds(ListView view, String orgField) {
        List<Long> orgIds = new ArrayList<>(view.getSelectedMainOrgIds());
        long defaultOrgId = getDefaultOrgIdOfList(view);
        if (orgIds.isEmpty() && defaultOrgId != 0L) {
            orgIds.add(defaultOrgId);
        }
        return orgIds;
    }
}
