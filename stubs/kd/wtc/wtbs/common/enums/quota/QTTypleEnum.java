// Stand-in for the platform's quota generation types: fixed by year, or dynamic by month.
package kd.wtc.wtbs.common.enums.quota;

public enum QTTypleEnum {
    FIX_TYPLE("A"),
    DY_TYPLE("B");

    private final String code;

    QTTypleEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
