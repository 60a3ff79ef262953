/*
 * Sets the person range and the date range of an abnormal push on its param. A block retry pushes
 * the date range that was blocked, as its block record holds it.
 */
package kd.wtc.wtte.business.abnormal;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * <p>异常推送数据范围</p>
 */
public final class AbnormalPushDataRangeService {
    private AbnormalPushDataRangeService() {
    }

    /**
     * 设置推送人员范围
     *
     * @param employeeIds 人员id
     * @param pushParam   推送参数
     */
    public static void initAbnormalPushPersonRange(final Set<Long> employeeIds, final AbnormalPushParam pushParam) {
        pushParam.setEmployeeIds(employeeIds);
    }

    /**
     * 设置推送日期范围
     *
     * @param pushParam 推送参数
     */
    public static void initExPushDateRangeByPlugin(final AbnormalPushParam pushParam) {
        DynamicObject blockRecord = pushParam.getBlockRecord();
        if (pushParam.isBlockRetry() && blockRecord != null) {
            pushParam.setDateRange(blockRecord.getDate("exblockbegindate"), blockRecord.getDate("exblockenddate"));
        }
    }
}
