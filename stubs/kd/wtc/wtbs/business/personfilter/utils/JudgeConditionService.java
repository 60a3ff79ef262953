// Stand-in for the platform's person-condition check: a condition JSON passes when it reads as a rule
// condition; otherwise "isSucess" is false and "errorMsg" says why.
package kd.wtc.wtbs.business.personfilter.utils;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;

public final class JudgeConditionService {
    private JudgeConditionService() {
    }

    public static Map<String, Object> checkConfigJson(String configJson) {
        Map<String, Object> result = new HashMap<>(2);
        try {
            SerializationUtils.fromJsonString(configJson, RuleConditionInfo.class);
            result.put("isSucess", Boolean.TRUE);
        } catch (RuntimeException e) {
            result.put("isSucess", Boolean.FALSE);
            result.put("errorMsg", ResManager.loadKDString("人员条件格式不正确。", "JudgeConditionService_0",
                    "wtc-wtbs-business"));
        }
        return result;
    }
}
