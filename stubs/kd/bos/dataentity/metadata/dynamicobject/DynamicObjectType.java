// Stand-in for the host platform's entity type: a name and the properties its rows hold.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.ArrayList;
import java.util.List;

public class DynamicObjectType {
    private final String name;
    private final List<DynamicProperty> properties = new ArrayList<>();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<DynamicProperty> getProperties() {
        return properties;
    }

    public DynamicProperty getProperty(String name) {
        return properties.stream().filter(p -> name.equals(p.getName())).findFirst().orElse(null);
    }
}
