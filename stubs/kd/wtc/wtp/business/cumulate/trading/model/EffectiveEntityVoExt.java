// Stand-in for the platform's deal of one bill against a quota line: the bill and the amount it drew.
package kd.wtc.wtp.business.cumulate.trading.model;

import java.math.BigDecimal;
import java.util.Date;

public class EffectiveEntityVoExt {
    private String billno;
    private BigDecimal value;
    private Date startDate;
    private Date endDate;
    private Long childType;

    public String getBillno() {
        return billno;
    }

    public void setBillno(String billno) {
        this.billno = billno;
    }

    public BigDecimal getValue() {
        return value;
    }

    public void setValue(BigDecimal value) {
        this.value = value;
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

    public Long getChildType() {
        return childType;
    }

    public void setChildType(Long childType) {
        this.childType = childType;
    }
}
