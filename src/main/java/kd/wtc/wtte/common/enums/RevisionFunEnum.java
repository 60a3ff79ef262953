/*
 * The revision functions: trim, move and reset, each on the daily detail or on the period. Each has
 * its adjust type (key), its revision type (code), the bill form it opens and its name for messages.
 */
package kd.wtc.wtte.common.enums;

import kd.bos.dataentity.resource.ResManager;

public enum RevisionFunEnum {
    DAY_DETAIL_TRIM("trim", "daydetail", "wtte_daydetailtrim", "日明细调整", "RevisionFunEnum_0"),
    DAY_DETAIL_MOVE("move", "daydetail", "wtte_daydetailmove", "日明细调班", "RevisionFunEnum_1"),
    DAY_DETAIL_RESET("reset", "daydetail", "wtte_daydetailreset", "日明细重置", "RevisionFunEnum_2"),
    PERIOD_TRIM("trim", "period", "wtte_periodtrim", "期间调整", "RevisionFunEnum_3"),
    PERIOD_MOVE("move", "period", "wtte_periodmove", "期间调班", "RevisionFunEnum_4"),
    PERIOD_RESET("reset", "period", "wtte_periodreset", "期间重置", "RevisionFunEnum_5");

    private final String key;
    private final String code;
    private final String openPage;
    private final String name;
    private final String resourceKey;

    RevisionFunEnum(String key, String code, String openPage, String name, String resourceKey) {
        this.key = key;
        this.code = code;
        this.openPage = openPage;
        this.name = name;
        this.resourceKey = resourceKey;
    }

    /** The adjust type: trim, move or reset. */
    public String getKey() {
        return key;
    }

    /** The revision type: daydetail or period. */
    public String getCode() {
        return code;
    }

    /** The form id of the bill. */
    public String getOpenPage() {
        return openPage;
    }

    public String getName() {
        return ResManager.loadKDString(name, resourceKey, "wtc-wtte-common", new Object[0]);
    }

    /** The function of the adjust type and revision type, or null when none matches. */
    public static RevisionFunEnum getByKeyAndCode(String key, String code) {
        for (RevisionFunEnum value : values()) {
            if (value.key.equals(key) && value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }

    /** The function whose bill is the form, or null for another form. */
    public static RevisionFunEnum getByOpenPage(String openPage) {
        for (RevisionFunEnum value : values()) {
            if (value.openPage.equals(openPage)) {
                return value;
            }
        }
        return null;
    }
}
