// Stand-in for the host platform's list column: its key, field name and entity.
package kd.bos.entity.datamodel;

public class ListField {
    private String fieldName;
    private String entityName;

    public ListField(String key) {
        this.fieldName = key;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }
}
