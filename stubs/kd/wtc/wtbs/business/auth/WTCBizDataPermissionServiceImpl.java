// Stand-in for the platform's business data permission service. Permission checks allow: the user holds
// every organization (every bos_org of the store).
package kd.wtc.wtbs.business.auth;

import java.util.ArrayList;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;

public class WTCBizDataPermissionServiceImpl implements IWTCBizDataPermissionService {
    private static final WTCBizDataPermissionServiceImpl INSTANCE = new WTCBizDataPermissionServiceImpl();

    public static WTCBizDataPermissionServiceImpl getInstance() {
        return INSTANCE;
    }

    /** The organisations the user may use for the entity: all of them. */
    public HasPermOrgResult getAllPermOrgs(String appId, String entityNumber) {
        return new HasPermOrgResult(true, new ArrayList<>());
    }

    /** The organisations the user may use for the entity, as a filter on the organisation key. */
    @Override
    public QFilter getAllPermOrgsWithOrgKey(String appId, String entityNumber, String orgKey) {
        return new QFilter(orgKey, "in", Store.query("bos_org", null).stream().map(DynamicObject::getPkValue)
                .collect(Collectors.toList()));
    }
}
