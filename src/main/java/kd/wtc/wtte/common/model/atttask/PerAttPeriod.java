/*
 * A person's attendance period as the calculation detail form keeps it in its page cache: the id of
 * the person-period row, its key (the person-period id the period totals are stored under) and its
 * start and end dates.
 */
package kd.wtc.wtte.common.model.atttask;

import java.util.Date;

public class PerAttPeriod {

    private Long id;
    private String key;
    private Date startDate;
    private Date endDate;

    /**
     * Read back from the page cache.
     */
    public PerAttPeriod() {
    }

    public PerAttPeriod(kd.wtc.wtbs.common.model.period.PerAttPeriod perAttPeriod) {
        this.id = perAttPeriod.getId();
        this.key = perAttPeriod.getPerPeriodId();
        this.startDate = perAttPeriod.getBeginDate();
        this.endDate = perAttPeriod.getEndDate();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }
}
