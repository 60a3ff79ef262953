// Stand-in for the host platform's event fired before the import saves: the entities of the valid rows.
package kd.hr.impt.common.plugin;

import java.util.HashMap;
import java.util.Map;

public class BeforeCallOperationEventArgs {
    private final Object[] dynamicObjects;
    private final Map<String, Object> operateOptions = new HashMap<>();

    public BeforeCallOperationEventArgs(Object[] dynamicObjects) {
        this.dynamicObjects = dynamicObjects;
    }

    public Object[] getDynamicObjects() {
        return dynamicObjects;
    }

    /** The options of the operation that saves the rows, by entity number. */
    public Map<String, Object> getOperateOptions() {
        return operateOptions;
    }
}
