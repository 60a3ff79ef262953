// Stand-in for the platform's calculation plan utilities: the default plan is the plan (wtp_accountplan) in
// the store marked isdefault; a quota plan has the account type C.
package kd.wtc.wtbs.business.util.accountplan;

import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public final class AccountPlanUtil {
    private AccountPlanUtil() {
    }

    /** The id of the default plan that is no quota plan, or 0 without one. */
    public static long queryDefaultPlanId() {
        return queryDefaultPlanId(new QFilter("accounttype", "!=", "C"));
    }

    /** The id of the default quota plan (account type C), or 0 without one. */
    public static long queryQuotaDefaultPlanId() {
        return queryDefaultPlanId(new QFilter("accounttype", "=", "C"));
    }

    private static long queryDefaultPlanId(QFilter accountType) {
        return Store.query("wtp_accountplan", null, new QFilter("isdefault", "=", Boolean.TRUE), accountType).stream()
                .findFirst().map(plan -> plan.getLong("id")).orElse(0L);
    }
}
