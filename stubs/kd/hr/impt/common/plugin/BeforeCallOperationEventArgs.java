// Stand-in for the host platform's event fired before the import saves: the entities of the valid rows.
package kd.hr.impt.common.plugin;

public class BeforeCallOperationEventArgs {
    private final Object[] dynamicObjects;

    public BeforeCallOperationEventArgs(Object[] dynamicObjects) {
        this.dynamicObjects = dynamicObjects;
    }

    public Object[] getDynamicObjects() {
        return dynamicObjects;
    }
}
