// Stand-in for the platform's business data permission service. Permission checks allow: the user holds
// every organization.
package kd.wtc.wtbs.business.auth;

import java.util.ArrayList;

import kd.bos.permission.api.HasPermOrgResult;

public class WTCBizDataPermissionServiceImpl {
    private static final WTCBizDataPermissionServiceImpl INSTANCE = new WTCBizDataPermissionServiceImpl();

    public static WTCBizDataPermissionServiceImpl getInstance() {
        return INSTANCE;
    }

    public HasPermOrgResult getAllPermOrgs(String appId, String entityNumber) {
        return new HasPermOrgResult(true, new ArrayList<>());
    }
}
