// Stand-in for the platform's bill in effect for an attendance file: its id, form, number, type, time range,
// applied time and unit.
package kd.wtc.wtbs.business.model;

import java.math.BigDecimal;
import java.util.Date;

public class EffectiveEntityVo {
    private Long id;
    private String formId;
    private String billno;
    private Long childType;
    private Date startDate;
    private Date endDate;
    private BigDecimal applyTime;
    private String unit;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getBillno() {
        return billno;
    }

    public void setBillno(String billno) {
        this.billno = billno;
    }

    public Long getChildType() {
        return childType;
    }

    public void setChildType(Long childType) {
        this.childType = childType;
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

    public BigDecimal getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(BigDecimal applyTime) {
        this.applyTime = applyTime;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
