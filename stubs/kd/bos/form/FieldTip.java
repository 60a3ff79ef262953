// Stand-in for the host platform's tip shown at a field: its key, text and whether it tells of success.
package kd.bos.form;

public class FieldTip {
    private String fieldKey;
    private String tip;
    private boolean success;

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
