// Stand-in for the platform's calculation plan utilities: the default plan is the plan (wtp_accountplan) in
// the store marked isdefault.
package kd.wtc.wtbs.business.util.accountplan;

import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public final class AccountPlanUtil {
    private AccountPlanUtil() {
    }

    /** The id of the default plan, or 0 without one. */
    public static long queryDefaultPlanId() {
        return Store.query("wtp_accountplan", null, new QFilter("isdefault", "=", Boolean.TRUE)).stream()
                .findFirst().map(plan -> plan.getLong("id")).orElse(0L);
    }
}
