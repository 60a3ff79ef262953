/*
 * Supplies the localized texts of the abnormal-record pages. Each static method loads one string
 * from the wtc-wtte-business resources through ResManager by its resource key, with the Chinese
 * text as the default.
 */
package kd.wtc.wtte.business.ex;

import kd.bos.dataentity.resource.ResManager;

public class ExRecordKDStringHelper {
    public static String seeError() {
        return ResManager.loadKDString("该记录推送失败，无法查看消息详情。", "ExRecordKDStringHelper_0",
                "wtc-wtte-business", new Object[0]);
    }
}
