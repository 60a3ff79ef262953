/*
 * The scopes by which a quota detail is picked and shown: its generation dates or its use dates.
 */
package kd.wtc.wtte.common.enums.qt;

import kd.bos.dataentity.resource.ResManager;

/**
 * 定额明细作用范围
 */
public enum QTDetailScopeEnum {
    /** 生效日期 */
    DETAIL_GENSCOPE("A", "生效日期", "QTDetailScopeEnum_0"),
    /** 累计有效日期 */
    DETAIL_USESCOPE("B", "累计有效日期", "QTDetailScopeEnum_1");

    private final String code;
    private final String text;
    private final String resourceId;

    QTDetailScopeEnum(String code, String text, String resourceId) {
        this.code = code;
        this.text = text;
        this.resourceId = resourceId;
    }

    public String getCode() {
        return code;
    }

    /**
     * The scope's display text.
     */
    public String load() {
        return ResManager.loadKDString(text, resourceId, "wtc-wtte-common", new Object[0]);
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
