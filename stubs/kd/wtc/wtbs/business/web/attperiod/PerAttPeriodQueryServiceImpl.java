// Stand-in for the platform's query service of persons' attendance periods: reads wtp_perattperiod in the store.
package kd.wtc.wtbs.business.web.attperiod;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.model.period.PerAttPeriodQueryParam;

public class PerAttPeriodQueryServiceImpl {
    private static final PerAttPeriodQueryServiceImpl INSTANCE = new PerAttPeriodQueryServiceImpl();

    public static PerAttPeriodQueryServiceImpl getInstance() {
        return INSTANCE;
    }

    /** The periods of the parameter's persons and files under its filter, each set given, in order of begin date. */
    public List<PerAttPeriod> queryPerAttPeriodEntity(PerAttPeriodQueryParam param) {
        QFilter employees = param.getEmployeeIdSet() == null ? null : new QFilter("employee", "in", param.getEmployeeIdSet());
        QFilter attFiles = param.getAttFileBoIdSet() == null ? null : new QFilter("attfileid", "in", param.getAttFileBoIdSet());
        return Store.queryOrdered("wtp_perattperiod", null, "begindate asc", employees, attFiles, param.getExtendQFilter())
                .stream().map(PerAttPeriod::new).collect(Collectors.toList());
    }
}
