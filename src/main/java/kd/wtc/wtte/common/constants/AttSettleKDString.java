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
}
