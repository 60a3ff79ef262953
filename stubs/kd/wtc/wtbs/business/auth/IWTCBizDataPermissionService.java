// Stand-in for the platform's business data permission service.
package kd.wtc.wtbs.business.auth;

import kd.bos.orm.query.QFilter;

public interface IWTCBizDataPermissionService {
    QFilter getAllPermOrgsWithOrgKey(String appId, String entityNumber, String orgKey);
}
