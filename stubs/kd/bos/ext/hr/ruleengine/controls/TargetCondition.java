// Stand-in for the platform's rule condition control: the condition JSON the user set, null until set.
package kd.bos.ext.hr.ruleengine.controls;

import kd.bos.form.control.Control;

public class TargetCondition extends Control {
    private String value;

    public TargetCondition(String key) {
        super(key);
    }

    public String getValue() {
        return value;
    }

    /** Host's part: the user sets the condition. */
    public void setValue(String value) {
        this.value = value;
    }
}
