// Stand-in for the platform's data-rule service. Permission checks allow: no data rule applies, so it
// gives no filter.
package kd.wtc.wtbs.business.web.mservice;

import java.util.Map;

import kd.bos.orm.query.QFilter;

public class HRCSMServiceImpl {
    private static final HRCSMServiceImpl INSTANCE = new HRCSMServiceImpl();

    public static HRCSMServiceImpl getInstance() {
        return INSTANCE;
    }

    public QFilter getDataRuleForBdProp(long userId, String appId, String entityNumber, String propKey,
            String permItemId, Map<String, Object> params) {
        return null;
    }
}
