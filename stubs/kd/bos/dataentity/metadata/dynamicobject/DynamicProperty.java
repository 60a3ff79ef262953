// Stand-in for the host platform's entity property: a named slot on an entity type.
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicProperty {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
