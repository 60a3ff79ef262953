// Stand-in for the attendance application's frozen range of an attendance file.
package kd.wtc.wtp.common.model.attstateinfo;

import java.util.Date;

public class FrozenBO {
    private final Date start;
    private final Date end;

    public FrozenBO(Date start, Date end) {
        this.start = start;
        this.end = end;
    }

    public Date getStart() {
        return start;
    }

    public Date getEnd() {
        return end;
    }
}
