// Stand-in for the platform's data-rule permission service: every data rule lets every row through.
package kd.wtc.wtbs.business.auth;

import java.util.HashMap;
import java.util.Map;

public class WTCDataPermissionServiceImpl {
    private static final WTCDataPermissionServiceImpl INSTANCE = new WTCDataPermissionServiceImpl();

    public static WTCDataPermissionServiceImpl getInstance() {
        return INSTANCE;
    }

    /** Each id with whether it matches the data rule of the permission item. */
    public Map<Object, Boolean> checkPermissionAndMatchDataRule(String appId, String entityNumber, String permItemId,
            Object[] ids, Object dataRule) {
        Map<Object, Boolean> matches = new HashMap<>();
        for (Object id : ids) {
            matches.put(id, Boolean.TRUE);
        }
        return matches;
    }

    /** The message of the rows the related data rules refuse; empty when all pass. */
    public String checkPermRelateMatchDataRule(String appId, String formId, String operateKey, Object[] ids,
            Map<String, String> permRelateMap) {
        return "";
    }
}
