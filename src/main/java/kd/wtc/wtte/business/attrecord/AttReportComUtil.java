/*
 * Builds the view-permission filters of the pickers on the attendance record reports: the data
 * rule of the current user on a property of the daily records (wtte_attrecordbase) or of the
 * period totals (wtte_atttotalbase), under the view permission item.
 */
package kd.wtc.wtte.business.attrecord;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.wtc.wtbs.business.web.mservice.HRCSMServiceImpl;

/**
 * <p>考勤记录报表权限工具</p>
 */
public final class AttReportComUtil {
    private static final String APP_ID = "wtte";
    private static final String VIEW_PERM_ITEM = "47150e89000000ac";

    private AttReportComUtil() {
    }

    /**
     * 日明细F7查看权限过滤
     *
     * @param propKey 考勤记录上的属性
     * @return 数据规则过滤，无规则时为null
     */
    public static QFilter getAttRecordF7ViewAuthQFilter(final String propKey) {
        return getViewAuthQFilter("wtte_attrecordbase", propKey);
    }

    /**
     * 期间汇总F7查看权限过滤
     *
     * @param propKey 期间汇总上的属性
     * @return 数据规则过滤，无规则时为null
     */
    public static QFilter getAttRecordTotalF7ViewAuthQFilter(final String propKey) {
        return getViewAuthQFilter("wtte_atttotalbase", propKey);
    }

    private static QFilter getViewAuthQFilter(final String entityNumber, final String propKey) {
        return HRCSMServiceImpl.getInstance().getDataRuleForBdProp(UserServiceHelper.getCurrentUserId(), APP_ID,
                entityNumber, propKey, VIEW_PERM_ITEM, null);
    }
}
