/*
 * Supplies localized texts shared by the settlement, quota and calculation forms. Each static
 * method loads one string from the wtc-wtte-formplugin resources through ResManager by its
 * resource key, and passes the Chinese text as the default.
 */
package kd.wtc.wtte.common.constants;

import kd.bos.dataentity.resource.ResManager;

public class AttSettleKDString {
    public static String getChangeOrgTips() {
        return ResManager.loadKDString("切换组织将清空已填写的数据，是否继续？", "AttSettleKDString_0",
                "wtc-wtte-formplugin", new Object[0]);
    }

    /**
     * The text holds one %s, which the caller fills with the description of the running status.
     */
    public static String getOnlyTasksWithTaskStatusInProgressCanBeTerminatedTips() {
        return ResManager.loadKDString("只有任务状态为“%s”的任务才能终止。", "AttSettleKDString_1",
                "wtc-wtte-formplugin", new Object[0]);
    }

    public static String getTaskIsTerminatingTips() {
        return ResManager.loadKDString("任务正在终止，请稍后刷新查看。", "AttSettleKDString_2",
                "wtc-wtte-formplugin", new Object[0]);
    }

    public static String getOnlySupportsReExecuteOwnTips() {
        return ResManager.loadKDString("只能重新执行自己创建的结算任务。", "AttSettleKDString_3",
                "wtc-wtte-formplugin", new Object[0]);
    }

    public static String getDoNotReExecuteTips() {
        return ResManager.loadKDString("结算任务没有失败的档案，无需重新执行。", "AttSettleKDString_4",
                "wtc-wtte-formplugin", new Object[0]);
    }

    public static String getOnlyReExecuteTaskMeetTheConditionsTips() {
        return ResManager.loadKDString("只能重新执行结算状态为失败/部分成功，且任务状态为全部完成/部分完成/已终止的结算任务。",
                "AttSettleKDString_5", "wtc-wtte-formplugin", new Object[0]);
    }

    /**
     * Asks whether to run the settlement of the type (its description) on the files and period of the
     * settle record of the number.
     */
    public static String getShortCutSettleTaskConfirmTips(String number, String settleTypeDesc) {
        return ResManager.loadKDString("将按结算任务%1$s的考勤档案和期间执行%2$s，是否继续？", "AttSettleKDString_6",
                "wtc-wtte-formplugin", new Object[]{number, settleTypeDesc});
    }

    public static String getOnlySupportsSummarizingSealedTaskTips() {
        return ResManager.loadKDString("仅支持对封存的结算任务进行快速汇总。", "AttSettleKDString_7",
                "wtc-wtte-formplugin", new Object[0]);
    }

    public static String getSealedSumPushTips() {
        return ResManager.loadKDString("仅支持对封存的结算任务进行汇总并提交。", "AttSettleKDString_8",
                "wtc-wtte-formplugin", new Object[0]);
    }

    public static String getOnlySupportsSumSuccessfulOrPartiallySuccessfulTasksTips() {
        return ResManager.loadKDString("仅支持对结算成功或部分成功的结算任务进行快速汇总。", "AttSettleKDString_9",
                "wtc-wtte-formplugin", new Object[0]);
    }

    public static String getSuccessPartSuccessSumPushTips() {
        return ResManager.loadKDString("仅支持对结算成功或部分成功的结算任务进行汇总并提交。", "AttSettleKDString_10",
                "wtc-wtte-formplugin", new Object[0]);
    }

    public static String getNoSumFunctionPermissionTips() {
        return ResManager.loadKDString("无快速汇总的权限。", "AttSettleKDString_11",
                "wtc-wtte-formplugin", new Object[0]);
    }

    public static String getNoSumPushPermTips() {
        return ResManager.loadKDString("无汇总并提交的权限。", "AttSettleKDString_12",
                "wtc-wtte-formplugin", new Object[0]);
    }

    /** The name of a task tab's export file: the settle record's number and the tab's name. */
    public static String getExportFileName(String number, String tabName) {
        return ResManager.loadKDString("%1$s-%2$s", "AttSettleKDString_13",
                "wtc-wtte-formplugin", new Object[]{number, tabName});
    }
}
