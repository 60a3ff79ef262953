// Stand-in for the host platform's grid configuration row: one column of an entry grid and whether it is
// hidden.
package kd.bos.entity.operate;

public class GridConfigurationRow {
    private String fieldKey;
    private boolean hide;

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }
}
