// Stand-in for the platform's attendance-record system parameters: the field key of each.
package kd.wtc.wtbs.common.enums;

public enum WTTESystemParamEnum {
    /** Whether attendance records follow the schedule. */
    SCHEDULE("schedule");

    private final String key;

    WTTESystemParamEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
