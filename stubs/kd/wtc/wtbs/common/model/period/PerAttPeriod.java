// Stand-in for the platform's attendance period of a person: a row of wtp_perattperiod (attfileid, employee,
// perperiodid, begindate, enddate, busistatus).
package kd.wtc.wtbs.common.model.period;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class PerAttPeriod {
    private final DynamicObject row;

    public PerAttPeriod(DynamicObject row) {
        this.row = row;
    }

    public Long getId() {
        return row.getLong("id");
    }

    /** The person-period id that the period's totals are stored under. */
    public String getPerPeriodId() {
        return row.getString("perperiodid");
    }

    public Date getBeginDate() {
        return row.getDate("begindate");
    }

    public Date getEndDate() {
        return row.getDate("enddate");
    }
}
