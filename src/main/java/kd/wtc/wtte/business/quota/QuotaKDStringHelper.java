/*
 * Supplies the localized texts of the quota detail forms and imports. Each static method loads one
 * string from the wtc-wtte-formplugin resources through ResManager by its resource key, and passes
 * the Chinese text as the default.
 */
package kd.wtc.wtte.business.quota;

import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;

/**
 * Stateless, with only static methods; every call builds its text anew, so nothing is kept here
 * between calls.
 */
public class QuotaKDStringHelper {
    public static String detailNumIsEmpty() {
        // onValidator returns this when a row's detailnum is empty. It is the first check there,
        // made before any pool is searched.
        return ResManager.loadKDString("必须填写“定额明细编号”。", "QuotaKDStringHelper_0",
                "wtc-wtte-formplugin", new Object[0]);
    }

    public static String qtdetailIsEmpty() {
        // onValidator returns this when no active detail with the number sits in a pool of the
        // row's file boid and quota type. A number that matches nothing also ends here, because
        // validateByNum passes such rows.
        return ResManager.loadKDString("没有找到匹配的有效定额明细。", "QuotaKDStringHelper_1",
                "wtc-wtte-formplugin", new Object[0]);
    }

    public static String sourceTyple() {
        // Given for a found detail whose source is not DT-000, DT-002 or DT-005.
        return ResManager.loadKDString("定额明细的来源类型不允许此操作。", "QuotaKDStringHelper_2",
                "wtc-wtte-formplugin", new Object[0]);
    }

    public static String autDetail() {
        // Given when the row's org id differs from the detail's. A row without an org compares as
        // 0, so it fails here unless the detail's org id is also 0.
        return ResManager.loadKDString("定额明细不属于所选的组织。", "QuotaKDStringHelper_3",
                "wtc-wtte-formplugin", new Object[0]);
    }

    public static String qtDetailScope() {
        // Given for a non-empty qtdetailscope that QTDetailScopeEnum.getCode does not know. An
        // empty scope passes, and beforeInvokeOp later sets it to the generation scope.
        return ResManager.loadKDString("定额明细作用范围不正确。", "QuotaKDStringHelper_4",
                "wtc-wtte-formplugin", new Object[0]);
    }

    public static String qtHaveCarryOver() {
        // The last check of onValidator: the detail's id is in the carried-down set from
        // queryCarryRecord.
        return ResManager.loadKDString("定额明细已结转，不允许操作。", "QuotaKDStringHelper_5",
                "wtc-wtte-formplugin", new Object[0]);
    }

    /**
     * The detail number is placed into the {0} placeholder.
     */
    public static String detailNumNotOwn(String detailNum) {
        // validateByNum gives this when the attfilebo of the numbered detail is not the boid of
        // the row's attfileid.
        return ResManager.loadKDString("定额明细编号{0}不属于该人员。", "QuotaKDStringHelper_6",
                "wtc-wtte-formplugin", new Object[]{detailNum});
    }

    public static String attFileIsEmpty() {
        return ResManager.loadKDString("必须填写“考勤档案”。", "QuotaKDStringHelper_7",
                "wtc-wtte-formplugin", new Object[0]);
    }

    /**
     * The file number is placed into the {0} placeholder.
     */
    public static String errorAttFileDiscard(String number) {
        return ResManager.loadKDString("考勤档案{0}已废弃。", "QuotaKDStringHelper_8",
                "wtc-wtte-formplugin", new Object[]{number});
    }

    public static String qtTypleIsEmpty() {
        return ResManager.loadKDString("必须填写“定额类型”。", "QuotaKDStringHelper_9",
                "wtc-wtte-formplugin", new Object[0]);
    }

    public static String qtTyple() {
        return ResManager.loadKDString("定额类型的生成方式不正确。", "QuotaKDStringHelper_10",
                "wtc-wtte-formplugin", new Object[0]);
    }

    public static String errorAttFileTag(String name, String attFileNumber) {
        // The employee's name goes into {0} and the file number into {1}, in that order.
        return ResManager.loadKDString("员工{0}（{1}）的考勤状态为停用，不能新增定额明细。", "QuotaKDStringHelper_11",
                "wtc-wtte-formplugin", new Object[]{name, attFileNumber});
    }

    public static String qtTypeNotInRule(String qtTypeName) {
        // QuotaImportHelper passes the quota type's name here, or an empty string when wtp_qttype
        // holds no record for the id. It is stored as the component's message next to the
        // err_qttype code.
        return ResManager.loadKDString("考勤档案的定额规则中没有“{0}”，请检查“定额方案”。", "QuotaKDStringHelper_12",
                "wtc-wtte-formplugin", new Object[]{qtTypeName});
    }

    public static String billNotExist(String billNo) {
        return ResManager.loadKDString("单据（{0}）不存在或已删除。", "QuotaKDStringHelper_13",
                "wtc-wtte-formplugin", new Object[]{billNo});
    }

    public static String chooseData() {
        return ResManager.loadKDString("请先选择要删除的人员。", "QuotaKDStringHelper_14",
                "wtc-wtte-formplugin", new Object[0]);
    }

    public static String useDataComp() {
        return ResManager.loadKDString("“使用结束日期”不能早于“使用开始日期”。", "QuotaKDStringHelper_15",
                "wtc-wtte-formplugin", new Object[0]);
    }

    public static String attFileEmpty() {
        return ResManager.loadKDString("请先添加考勤档案。", "QuotaKDStringHelper_16",
                "wtc-wtte-formplugin", new Object[0]);
    }

    public static String maxEntry(int maxNumber) {
        // The int count is boxed into the argument array and fills {0}.
        return ResManager.loadKDString("一次最多选择{0}个考勤档案。", "QuotaKDStringHelper_17",
                "wtc-wtte-formplugin", new Object[]{maxNumber});
    }

    public static String genUseData(Date useEndDate, Date genStartDate) {
        // Both dates are formatted with the system time zone and the user's date format. The use
        // end fills {0} and the generation start fills {1}.
        return ResManager.loadKDString("“使用结束日期”（{0}）不能早于“开始日期”（{1}）。", "QuotaKDStringHelper_18",
                "wtc-wtte-formplugin", new Object[]{WTCInteDateUtil.formatDateBySysTzAndUserFmt(useEndDate),
                        WTCInteDateUtil.formatDateBySysTzAndUserFmt(genStartDate)});
    }

    public static String addDetailFailService() {
        return ResManager.loadKDString("调用定额实时生成服务失败。", "QuotaKDStringHelper_19",
                "wtc-wtte-formplugin", new Object[0]);
    }

    public static String errorAddService(String errMsg) {
        return ResManager.loadKDString("新增定额明细失败：{0}", "QuotaKDStringHelper_20",
                "wtc-wtte-formplugin", new Object[]{errMsg});
    }

    public static String noQuotaTypeMsg(String quotaTypeName) {
        return ResManager.loadKDString("以下员工的定额规则中没有“{0}”：", "QuotaKDStringHelper_21",
                "wtc-wtte-formplugin", new Object[]{quotaTypeName});
    }

    public static String noQuotaType(String name, String number, String quotaTypeName) {
        // The name fills {0}, the number {1} and the quota type name {2}, so callers must keep
        // this argument order.
        return ResManager.loadKDString("员工{0}（{1}）的定额规则中没有“{2}”。", "QuotaKDStringHelper_22",
                "wtc-wtte-formplugin", new Object[]{name, number, quotaTypeName});
    }

    public static String leastOne() {
        return ResManager.loadKDString("请至少添加一行定额明细。", "QuotaKDStringHelper_23",
                "wtc-wtte-formplugin", new Object[0]);
    }
}
