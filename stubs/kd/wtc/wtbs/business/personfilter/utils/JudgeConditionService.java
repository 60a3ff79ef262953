// Stand-in for the platform's person-condition check: a condition JSON passes when it reads as a rule
// condition; otherwise "isSucess" is false and "errorMsg" says why. It also picks the attendance files that
// meet a condition: each condition's param is a field of the file, its operator a compare (=, !=, in, like...)
// and its value what the field is compared with.
package kd.wtc.wtbs.business.personfilter.utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.orm.query.QFilter;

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

    /** The files that meet every condition of the JSON. */
    public static List<DynamicObject> filterAttFiles(String configJson, List<DynamicObject> attFiles) {
        List<QFilter> conditions = SerializationUtils.fromJsonString(configJson, RuleConditionInfo.class)
                .getConditionList().stream().map(condition -> new QFilter(String.valueOf(condition.get("param")),
                        String.valueOf(condition.get("operator")), condition.get("value")))
                .collect(Collectors.toList());
        return attFiles.stream().filter(file -> conditions.stream().allMatch(condition -> condition.test(file)))
                .collect(Collectors.toList());
    }
}
