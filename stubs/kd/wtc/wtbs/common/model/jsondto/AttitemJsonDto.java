// Stand-in for the platform's attendance item value in a bucket of a stored calculation plan.
package kd.wtc.wtbs.common.model.jsondto;

import java.math.BigDecimal;

public class AttitemJsonDto {
    private long attitemId;
    private BigDecimal itemValue;

    public long getAttitemId() {
        return attitemId;
    }

    public BigDecimal getItemValue() {
        return itemValue;
    }

    public void setItemValue(BigDecimal itemValue) {
        this.itemValue = itemValue;
    }
}
