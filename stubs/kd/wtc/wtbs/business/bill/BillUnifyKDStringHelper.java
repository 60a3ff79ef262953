// Stand-in for the platform's bill message texts, loaded through ResManager.
package kd.wtc.wtbs.business.bill;

import kd.bos.dataentity.resource.ResManager;

public final class BillUnifyKDStringHelper {
    private BillUnifyKDStringHelper() {
    }

    public static String attErrorByPersonNum(String personNumber) {
        return ResManager.loadKDString("工号{0}没有找到匹配的考勤档案。", "BillUnifyKDStringHelper_0",
                "wtc-wtbs-business", new Object[]{personNumber});
    }
}
