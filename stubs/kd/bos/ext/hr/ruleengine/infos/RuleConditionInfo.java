// Stand-in for the platform's rule condition: the conditions of a person condition, each as its fields.
package kd.bos.ext.hr.ruleengine.infos;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RuleConditionInfo {
    private List<Map<String, Object>> conditionList = new ArrayList<>();

    public List<Map<String, Object>> getConditionList() {
        return conditionList;
    }

    public void setConditionList(List<Map<String, Object>> conditionList) {
        this.conditionList = conditionList;
    }
}
