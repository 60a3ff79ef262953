// Stand-in for the platform's HR permission service. Permission checks allow: every organization in the
// store (bos_org) is permitted.
package kd.wtc.wtbs.business.auth;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;

public class HRAuthService {
    private static final HRAuthService INSTANCE = new HRAuthService();

    public static HRAuthService getInstance() {
        return INSTANCE;
    }

    /** An organization the user may use the form with: the first in the store, or 0 without any. */
    public long getUserHasPerOrgId(String formId, String appId) {
        return Store.query("bos_org", null).stream().findFirst().map(org -> org.getLong("id")).orElse(0L);
    }
}
