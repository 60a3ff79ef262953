// Stand-in for the platform's point-recording phase: the phase and step a calculation adds to every plan to
// record its points, for attendance (true) or quota (false) plans.
package kd.wtc.wtbs.business.accountplan;

import kd.bos.dataentity.resource.ResManager;

public final class AccountPlanBuryPointUtil {
    private AccountPlanBuryPointUtil() {
    }

    public static Long getPointPhaseId(boolean attendance) {
        return attendance ? 1090L : 2090L;
    }

    public static String getPointPhaseName(boolean attendance) {
        return ResManager.loadKDString("数据采集", "AccountPlanBuryPointUtil_0", "wtc-wtbs-business");
    }

    public static Long getPointStepId(boolean attendance) {
        return attendance ? 1091L : 2091L;
    }

    public static String getPointStepName(boolean attendance) {
        return ResManager.loadKDString("采集考勤数据", "AccountPlanBuryPointUtil_1", "wtc-wtbs-business");
    }
}
