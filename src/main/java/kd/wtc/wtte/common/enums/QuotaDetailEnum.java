/*
 * The kinds of quota detail, each with the history page (the bill form of its history list) whose rows
 * supply the calculation steps.
 */
package kd.wtc.wtte.common.enums;

/**
 * 额度明细类别
 */
public enum QuotaDetailEnum {

    /**
     * 享有明细，历史表为享有历史
     */
    OWN("wtte_quotaenjoyhis");

    private final String hisPage;

    QuotaDetailEnum(String hisPage) {
        this.hisPage = hisPage;
    }

    public String getHisPage() {
        return hisPage;
    }

    /**
     * 按历史页面标识取额度明细类别
     *
     * @param hisPage 历史页面标识
     * @return 额度明细类别，没有对应时为null
     */
    public static QuotaDetailEnum getByHisPage(String hisPage) {
        for (QuotaDetailEnum detailEnum : values()) {
            if (detailEnum.hisPage.equals(hisPage)) {
                return detailEnum;
            }
        }
        return null;
    }
}
