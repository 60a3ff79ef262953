// Stand-in for the platform's period-cycle setting: where the cycles start and end, how long each is,
// and the date up to which they are made.
package kd.wtc.wtbs.business.model;

import java.util.Date;

public class CircleConfigVo {
    private final Date startDate;
    private final Date endDate;
    private final Date untilDate;
    private final String unit;
    private final int length;

    public CircleConfigVo(Date startDate, Date endDate, Date untilDate, String unit, int length) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.untilDate = untilDate;
        this.unit = unit;
        this.length = length;
    }

    public Date getStartDate() {
        return startDate;
    }

    /** The last day of the last cycle; null when the cycles go on. */
    public Date getEndDate() {
        return endDate;
    }

    public Date getUntilDate() {
        return untilDate;
    }

    public String getUnit() {
        return unit;
    }

    public int getLength() {
        return length;
    }
}
