/*
 * The kinds of quota detail. Each kind has the form that shows its records (the key), the type code its
 * records carry in wtte_quotadetail, and the history page (the bill form of its history list) whose rows
 * supply the calculation steps, if it keeps one. getByKey and getByHisPage give null for an unknown id.
 */
package kd.wtc.wtte.common.enums;

/**
 * 额度明细类别
 */
public enum QuotaDetailEnum {

    /**
     * 享有明细，历史表为享有历史
     */
    OWN("wtte_owndetail", "LB-001", "wtte_quotaenjoyhis"),
    USABLE("wtte_usabledetail", "LB-002", null),
    ALREADY("wtte_useddetail", "LB-003", null),
    FREEZE("wtte_freezedetail", "LB-004", "wtte_quotafreezehis"),
    OVERDRAW("wtte_useoddetail", "LB-005", null),
    INVALID("wtte_pastdetail", "LB-011", "wtte_quotapasthis"),
    CARRIED("wtte_cdeddetail", "LB-012", "wtte_quotacdedhis"),
    ODINVALID("wtte_odinvliddetail", "LB-013", "wtte_quotaodinvalidhis");

    private final String key;
    private final String type;
    private final String hisPage;

    QuotaDetailEnum(String key, String type, String hisPage) {
        this.key = key;
        this.type = type;
        this.hisPage = hisPage;
    }

    public String getKey() {
        return key;
    }

    public String getType() {
        return type;
    }

    public String getHisPage() {
        return hisPage;
    }

    /**
     * 按明细页面标识取额度明细类别
     *
     * @param key 明细页面标识
     * @return 额度明细类别，没有对应时为null
     */
    public static QuotaDetailEnum getByKey(String key) {
        for (QuotaDetailEnum detailEnum : values()) {
            if (detailEnum.key.equals(key)) {
                return detailEnum;
            }
        }
        return null;
    }

    /**
     * 按历史页面标识取额度明细类别
     *
     * @param hisPage 历史页面标识
     * @return 额度明细类别，没有对应时为null
     */
    public static QuotaDetailEnum getByHisPage(String hisPage) {
        for (QuotaDetailEnum detailEnum : values()) {
            if (detailEnum.hisPage != null && detailEnum.hisPage.equals(hisPage)) {
                return detailEnum;
            }
        }
        return null;
    }
}
