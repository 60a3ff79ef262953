// Stand-in for the host platform's translatable text of an enum value: loads it through ResManager.
package kd.bos.dataentity.resource;

public class MultiLangEnumBridge {
    private final String description;
    private final String resourceId;
    private final String project;

    public MultiLangEnumBridge(String description, String resourceId, String project) {
        this.description = description;
        this.resourceId = resourceId;
        this.project = project;
    }

    public String loadKDString() {
        return ResManager.loadKDString(description, resourceId, project);
    }

    public String getDescription() {
        return loadKDString();
    }
}
