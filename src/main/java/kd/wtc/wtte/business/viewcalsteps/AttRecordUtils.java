/*
 * Checks and linkage of the attendance record filter panels: an organisation must be chosen
 * before the pickers that depend on it, the owning-date range must not end before it starts, and
 * a new organisation clears the display scheme and attendance period chosen for the old one.
 */
package kd.wtc.wtte.business.viewcalsteps;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;

/**
 * <p>考勤记录过滤面板工具</p>
 */
public final class AttRecordUtils {
    private static final String WTC_WTTE_BUSINESS = "wtc-wtte-business";

    private AttRecordUtils() {
    }

    /**
     * 校验业务组织已选
     *
     * @param orgDy 业务组织
     * @param view 视图，未选时提示
     * @return 已选时为true
     */
    public static boolean checkOrg(final DynamicObject orgDy, final IFormView view) {
        if (orgDy == null) {
            view.showTipNotification(ResManager.loadKDString("请先选择“业务组织”。", "AttRecordUtils_0",
                    WTC_WTTE_BUSINESS, new Object[0]));
            return false;
        }
        return true;
    }

    /**
     * 校验开始日期不晚于结束日期；changedKey 为刚修改的字段，提示据此说明哪一端有误
     *
     * @return 两端齐全且开始晚于结束时为false
     */
    public static boolean checkOwnDate(final String startKey, final String endKey, final IFormView view,
            final String changedKey) {
        Date start = view.getModel().getDataEntity().getDate(startKey);
        Date end = view.getModel().getDataEntity().getDate(endKey);
        if (start == null || end == null || !start.after(end)) {
            return true;
        }
        if (startKey.equals(changedKey)) {
            view.showTipNotification(ResManager.loadKDString("开始日期不能晚于结束日期。", "AttRecordUtils_1",
                    WTC_WTTE_BUSINESS, new Object[0]));
        } else {
            view.showTipNotification(ResManager.loadKDString("结束日期不能早于开始日期。", "AttRecordUtils_2",
                    WTC_WTTE_BUSINESS, new Object[0]));
        }
        return false;
    }

    /**
     * 联动清空：业务组织变化时清空依赖它的显示方案与考勤期间
     */
    public static void clearViewKey(final String changedKey, final IDataModel model) {
        if (!"con_org".equals(changedKey)) {
            return;
        }
        for (String key : new String[]{"con_showplan", "attperiodentry"}) {
            if (model.getValue(key) != null) {
                model.setValue(key, null);
            }
        }
    }
}
