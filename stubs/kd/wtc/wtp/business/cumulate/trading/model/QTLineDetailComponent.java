// Stand-in for the platform's quota generation component: the file, person, type and start date asked
// about, and the generation cycle period found for them with its items, or the error of the lookup.
package kd.wtc.wtp.business.cumulate.trading.model;

import java.util.Date;

public class QTLineDetailComponent {
    private Long attPersonId;
    private Long attFileBoId;
    private Long qtTypeId;
    private Date genStartDate;
    private Long pCycleId;
    private Integer periodNum;
    private Date genEndDate;
    private Date useEndDate;
    private Long ownValueItemId;
    private Long usableValueItemId;
    private String errorCode;
    private String errMsg;

    public Long getAttPersonId() {
        return attPersonId;
    }

    public void setAttPersonId(Long attPersonId) {
        this.attPersonId = attPersonId;
    }

    public Long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(Long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public Long getQtTypeId() {
        return qtTypeId;
    }

    public void setQtTypeId(Long qtTypeId) {
        this.qtTypeId = qtTypeId;
    }

    public Date getGenStartDate() {
        return genStartDate;
    }

    public void setGenStartDate(Date genStartDate) {
        this.genStartDate = genStartDate;
    }

    public Long getpCycleId() {
        return pCycleId;
    }

    public void setpCycleId(Long pCycleId) {
        this.pCycleId = pCycleId;
    }

    public Integer getPeriodNum() {
        return periodNum;
    }

    public void setPeriodNum(Integer periodNum) {
        this.periodNum = periodNum;
    }

    public Date getGenEndDate() {
        return genEndDate;
    }

    public void setGenEndDate(Date genEndDate) {
        this.genEndDate = genEndDate;
    }

    public Date getUseEndDate() {
        return useEndDate;
    }

    public void setUseEndDate(Date useEndDate) {
        this.useEndDate = useEndDate;
    }

    public Long getOwnValueItemId() {
        return ownValueItemId;
    }

    public void setOwnValueItemId(Long ownValueItemId) {
        this.ownValueItemId = ownValueItemId;
    }

    public Long getUsableValueItemId() {
        return usableValueItemId;
    }

    public void setUsableValueItemId(Long usableValueItemId) {
        this.usableValueItemId = usableValueItemId;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }
}
