// Stand-in for the host platform's micro-service caller: runs the services of the platform's other
// applications that the stand-in host holds, by application, service and method.
package kd.hr.hbp.business.servicehelper;

import kd.bos.exception.KDBizException;
import kd.wtc.wtbs.business.task.executor.WTCTaskParam;
import kd.wtc.wtp.business.cumulate.trading.ResignTrialHelper;

public final class HRMServiceHelper {
    private HRMServiceHelper() {
    }

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
            Object... params) {
        String service = appId + "." + serviceName + "." + methodName;
        if ("wtes.IQtTieService.resignTrialTask".equals(service)) {
            return ResignTrialHelper.getInstance().resignTrialTask((WTCTaskParam) params[0]);
        }
        throw new KDBizException("No service " + cloudId + "." + service);
    }
}
