// Stand-in for the platform's attendance file schedules: each key is the field of a schedule row
// (wtp_attfileschedule) that holds the scheme it assigns.
package kd.wtc.wtbs.common.enums;

public enum AttFileScheduleConfig {
    QT("qtscheme");

    private final String key;

    AttFileScheduleConfig(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
