// Stand-in for the platform's bill apply: a bill as the calculation takes it, its id, number, attendance
// file, parent bill and period.
package kd.wtc.wtbs.common.deduction;

import java.util.Date;

public class BillApply {
    private final long id;
    private final String billNo;
    private final long attFileBoId;
    private long parentId;
    private final Date startDate;
    private final Date endDate;

    public BillApply(long id, String billNo, long attFileBoId, long parentId, Date startDate, Date endDate) {
        this.id = id;
        this.billNo = billNo;
        this.attFileBoId = attFileBoId;
        this.parentId = parentId;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public long getId() {
        return id;
    }

    public String getBillNo() {
        return billNo;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }
}
