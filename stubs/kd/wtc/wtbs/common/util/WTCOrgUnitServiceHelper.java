// Stand-in for the platform's organisation service: reads the organisations (bos_org) in the store.
package kd.wtc.wtbs.common.util;

import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public final class WTCOrgUnitServiceHelper {
    private WTCOrgUnitServiceHelper() {
    }

    /** The id of the root organisation, the one without a parent; 0 when there is none. */
    public static long getHRDefaultRootOrgId() {
        return Store.query("bos_org", null, new QFilter("parent", "is null", null)).stream().findFirst()
                .map(org -> org.getLong("id")).orElse(0L);
    }
}
