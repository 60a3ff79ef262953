// Stand-in for the host platform's hyperlink click: the field and row clicked.
package kd.bos.form.events;

public class HyperLinkClickEvent {
    private final String fieldName;
    private final int rowIndex;

    public HyperLinkClickEvent(String fieldName, int rowIndex) {
        this.fieldName = fieldName;
        this.rowIndex = rowIndex;
    }

    public String getFieldName() {
        return fieldName;
    }

    public int getRowIndex() {
        return rowIndex;
    }
}
