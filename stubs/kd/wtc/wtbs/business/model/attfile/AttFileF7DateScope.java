// Stand-in for the platform's date scope of the attendance-file picker.
package kd.wtc.wtbs.business.model.attfile;

import java.util.Date;

public class AttFileF7DateScope {
    private final Date startDate;
    private final Date endDate;
    private final boolean intersection;

    public AttFileF7DateScope(Date startDate, Date endDate, boolean intersection) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.intersection = intersection;
    }
}
