// Stand-in for the platform's quota type units (the quota type's unit) and the attendance item unit each
// counts in (the attendance item's unit).
package kd.wtc.wtp.common.enums;

public enum QtTypeUnitEnum {
    DAY("A", "D"),
    HOUR("B", "H"),
    MINUTE("C", "M");

    private final String code;
    private final String attItemUnit;

    QtTypeUnitEnum(String code, String attItemUnit) {
        this.code = code;
        this.attItemUnit = attItemUnit;
    }

    /** The attendance item unit of the quota type unit, or null for an unknown unit. */
    public static String getAttItemUnit(String code) {
        for (QtTypeUnitEnum unit : values()) {
            if (unit.code.equals(code)) {
                return unit.attItemUnit;
            }
        }
        return null;
    }
}
