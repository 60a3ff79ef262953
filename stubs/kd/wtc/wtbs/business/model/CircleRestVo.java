// Stand-in for the platform's dated period cycle: its number in the cycle set, bounds and cycle unit.
package kd.wtc.wtbs.business.model;

import java.util.Date;

public class CircleRestVo {
    private final int index;
    private final Date startDate;
    private final Date endDate;
    private final String circleUnit;

    public CircleRestVo(int index, Date startDate, Date endDate, String circleUnit) {
        this.index = index;
        this.startDate = startDate;
        this.endDate = endDate;
        this.circleUnit = circleUnit;
    }

    public int getIndex() {
        return index;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public String getCircleUnit() {
        return circleUnit;
    }
}
