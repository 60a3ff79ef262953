// Stand-in for the host platform's list column: its key and field name.
package kd.bos.entity.datamodel;

public class ListField {
    private String fieldName;

    public ListField(String key) {
        this.fieldName = key;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    /** The stand-in host reads each field from the list's own entity, so the entity changes nothing. */
    public void setEntityName(String entityName) {
    }
}
