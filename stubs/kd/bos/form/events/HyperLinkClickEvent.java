// Stand-in for the host platform's hyperlink click: the field and row clicked, and the row's data.
package kd.bos.form.events;

import kd.bos.dataentity.entity.DynamicObject;

public class HyperLinkClickEvent {
    private final String fieldName;
    private final int rowIndex;
    private final DynamicObject rowData;

    public HyperLinkClickEvent(String fieldName, int rowIndex) {
        this(fieldName, rowIndex, null);
    }

    public HyperLinkClickEvent(String fieldName, int rowIndex, DynamicObject rowData) {
        this.fieldName = fieldName;
        this.rowIndex = rowIndex;
        this.rowData = rowData;
    }

    public String getFieldName() {
        return fieldName;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public DynamicObject getRowData() {
        return rowData;
    }
}
