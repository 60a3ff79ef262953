// Stand-in for the platform's resignation trial of one quota line: the file, type and line number, the
// departure mode and the usable, departure and used values, or the error of the line.
package kd.wtc.wtp.business.cumulate.trading.model;

import java.math.BigDecimal;

public class QTResignTrial {
    private Long attFile;
    private Long qtType;
    private String qtNumber;
    private String dpMode;
    private BigDecimal usableValue;
    private BigDecimal departValue;
    private BigDecimal pastValue;
    private boolean success;
    private String errorMsg;

    public Long getAttFile() {
        return attFile;
    }

    public void setAttFile(Long attFile) {
        this.attFile = attFile;
    }

    public Long getQtType() {
        return qtType;
    }

    public void setQtType(Long qtType) {
        this.qtType = qtType;
    }

    public String getQtNumber() {
        return qtNumber;
    }

    public void setQtNumber(String qtNumber) {
        this.qtNumber = qtNumber;
    }

    public String getDpMode() {
        return dpMode;
    }

    public void setDpMode(String dpMode) {
        this.dpMode = dpMode;
    }

    public BigDecimal getUsableValue() {
        return usableValue;
    }

    public void setUsableValue(BigDecimal usableValue) {
        this.usableValue = usableValue;
    }

    public BigDecimal getDepartValue() {
        return departValue;
    }

    public void setDepartValue(BigDecimal departValue) {
        this.departValue = departValue;
    }

    public BigDecimal getPastValue() {
        return pastValue;
    }

    public void setPastValue(BigDecimal pastValue) {
        this.pastValue = pastValue;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
