// Stand-in for the host platform's event before a list export queries its rows: the fields it selects.
package kd.bos.form.events;

public class BeforeQueryOfExportEvent {
    private String selectFields;

    public BeforeQueryOfExportEvent(String selectFields) {
        this.selectFields = selectFields;
    }

    public String getSelectFields() {
        return selectFields;
    }

    public void setSelectFields(String selectFields) {
        this.selectFields = selectFields;
    }
}
