// Stand-in for the platform's resignation trial response: whether it ran, its error and a trial per quota line.
package kd.wtc.wtp.business.cumulate.trading.model;

import java.util.ArrayList;
import java.util.List;

public class QTResignTrialResp {
    private boolean success = true;
    private String errorMsg;
    private final List<QTResignTrial> qtResignTrialList = new ArrayList<>();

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

    public List<QTResignTrial> getQtResignTrialList() {
        return qtResignTrialList;
    }
}
