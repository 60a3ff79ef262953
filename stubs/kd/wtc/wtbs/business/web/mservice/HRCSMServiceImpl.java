// Stand-in for the platform's HR data rule service. Permission checks allow: no data rule, so no filter.
package kd.wtc.wtbs.business.web.mservice;

import java.util.Map;

import kd.bos.orm.query.QFilter;

public class HRCSMServiceImpl implements IHRCSMService {
    private static final HRCSMServiceImpl INSTANCE = new HRCSMServiceImpl();

    public static HRCSMServiceImpl getInstance() {
        return INSTANCE;
    }

    /** The data rule filter of a base data field for the user, or null when no rule limits it. */
    @Override
    public QFilter getDataRuleForBdProp(long userId, String appId, String entityNumber, String propName,
            String permItemId, Map<String, Object> paramMap) {
        return null;
    }
}
