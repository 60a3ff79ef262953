// Stand-in for the platform's HR data rule service.
package kd.wtc.wtbs.business.web.mservice;

import java.util.Map;

import kd.bos.orm.query.QFilter;

public interface IHRCSMService {
    QFilter getDataRuleForBdProp(long userId, String appId, String entityNumber, String propName,
            String permItemId, Map<String, Object> paramMap);
}
