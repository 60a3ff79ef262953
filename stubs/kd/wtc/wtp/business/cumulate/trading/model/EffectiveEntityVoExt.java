// Stand-in for the platform's deal of one bill against a quota line: the bill and the amount it drew.
package kd.wtc.wtp.business.cumulate.trading.model;

import java.math.BigDecimal;

import kd.wtc.wtbs.business.model.EffectiveEntityVo;

public class EffectiveEntityVoExt extends EffectiveEntityVo {
    private BigDecimal value;

    public BigDecimal getValue() {
        return value;
    }

    public void setValue(BigDecimal value) {
        this.value = value;
    }
}
