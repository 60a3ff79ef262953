/*
 * Supplies localized texts shared by the settlement and quota forms. Each static method loads one
 * string from the wtc-wtte-formplugin resources through ResManager by its resource key, and passes
 * the Chinese text as the default.
 */
package kd.wtc.wtte.common.constants;

import kd.bos.dataentity.resource.ResManager;

public class AttSettleKDString {
    public static String getChangeOrgTips() {
        return ResManager.loadKDString("切换组织将清空已填写的数据，是否继续？", "AttSettleKDString_0",
                "wtc-wtte-formplugin", new Object[0]);
    }
}
