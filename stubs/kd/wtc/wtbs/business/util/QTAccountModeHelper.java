// Stand-in for the platform's quota account modes: a plan's accountmode is "A" (generation chain), "B"
// (deduction chain) or "C" (full chain). The deduction chain keeps its calculation records in
// wtte_qtdccalculate; the other modes keep them in the full chain's wtte_qtcalculate.
package kd.wtc.wtbs.business.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public final class QTAccountModeHelper {
    private QTAccountModeHelper() {
    }

    public static HRBaseServiceHelper getFullChainDao() {
        return new HRBaseServiceHelper("wtte_qtcalculate");
    }

    public static HRBaseServiceHelper getDeductChainDao() {
        return new HRBaseServiceHelper("wtte_qtdccalculate");
    }

    /** Whether the mode's records are the full chain's: every mode but the deduction chain. */
    public static boolean isFullChain(String accountMode) {
        return !"B".equals(accountMode);
    }

    public static HRBaseServiceHelper getDaoByAccountMode(String accountMode) {
        return isFullChain(accountMode) ? getFullChainDao() : getDeductChainDao();
    }

    /**
     * The mode of the task's calculation of that version: the plan's mode of its full chain record, or the
     * deduction chain without one.
     */
    public static String judgeAccountModeByVersion(String version, long taskId) {
        QFilter[] filters = {new QFilter("taskid", "=", taskId), new QFilter("version", "=", version)};
        DynamicObject record = getFullChainDao().loadDynamicObject(filters);
        return record == null ? "B" : record.getString("planid.accountmode");
    }
}
