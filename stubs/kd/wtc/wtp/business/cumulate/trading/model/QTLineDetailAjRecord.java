// Stand-in for the platform's adjustment record of a quota line: the line and its modified value.
package kd.wtc.wtp.business.cumulate.trading.model;

import java.math.BigDecimal;

public class QTLineDetailAjRecord {
    private Long lineDetailId;
    private BigDecimal mdfyValue;

    public Long getLineDetailId() {
        return lineDetailId;
    }

    public void setLineDetailId(Long lineDetailId) {
        this.lineDetailId = lineDetailId;
    }

    public BigDecimal getMdfyValue() {
        return mdfyValue;
    }

    public void setMdfyValue(BigDecimal mdfyValue) {
        this.mdfyValue = mdfyValue;
    }
}
