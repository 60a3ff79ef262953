/*
 * The scopes by which a quota detail is picked and shown: its generation dates or its use dates.
 */
package kd.wtc.wtte.common.enums.qt;

/**
 * 定额明细作用范围
 */
public enum QTDetailScopeEnum {
    /** 生效日期 */
    DETAIL_GENSCOPE("A"),
    /** 累计有效日期 */
    DETAIL_USESCOPE("B");

    private final String code;

    QTDetailScopeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * The scope of the stored code, or null for an empty or unknown code.
     */
    public static QTDetailScopeEnum getCode(String code) {
        for (QTDetailScopeEnum scope : values()) {
            if (scope.code.equals(code)) {
                return scope;
            }
        }
        return null;
    }
}
