/*
 * Relates the application's forms to the entity whose data rules their operations follow, for the
 * related-permission checks of the data permission service.
 */
package kd.wtc.wtte.common.utils;

import java.util.HashMap;
import java.util.Map;

public final class WttePermRelateUtils {
    /** Form id to the entity whose data rules its operations follow. */
    public static final Map<String, String> PERM_RELATE_MAP = new HashMap<>();

    static {
        for (String detailForm : new String[]{"wtte_owndetail", "wtte_pastdetail", "wtte_cdeddetail", "wtte_odinvliddetail",
                "wtte_useddetail", "wtte_freezedetail", "wtte_useoddetail"}) {
            PERM_RELATE_MAP.put(detailForm, "wtp_qtlinedetail");
        }
        PERM_RELATE_MAP.put("wtte_attcalculate", "wtte_calresult");
    }

    private WttePermRelateUtils() {
    }
}
