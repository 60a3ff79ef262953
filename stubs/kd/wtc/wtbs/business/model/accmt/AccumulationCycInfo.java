// Stand-in for the platform's cycles of one accumulation cycle set, or the reason there are none.
package kd.wtc.wtbs.business.model.accmt;

import java.util.List;

import kd.wtc.wtbs.business.model.CircleRestVo;

public class AccumulationCycInfo {
    private final boolean successFlag;
    private final String errorMsg;
    private final List<CircleRestVo> restVos;

    public AccumulationCycInfo(String errorMsg) {
        this.successFlag = false;
        this.errorMsg = errorMsg;
        this.restVos = null;
    }

    public AccumulationCycInfo(List<CircleRestVo> restVos) {
        this.successFlag = true;
        this.errorMsg = null;
        this.restVos = restVos;
    }

    public boolean isSuccessFlag() {
        return successFlag;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public List<CircleRestVo> getRestVos() {
        return restVos;
    }
}
