// Stand-in for the host platform's batch of entry rows: the fields, then one value per field for each row.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TableValueSetter {
    private final List<String> fields = new ArrayList<>();
    private final List<Object[]> rows = new ArrayList<>();

    public void addField(String field) {
        fields.add(field);
    }

    /** Adds a row of values, one per field so far; the setter itself is given back. */
    public TableValueSetter addRow(Object... values) {
        rows.add(values);
        return this;
    }

    /** Sets the field's value in the row, adding the field when it is new. */
    public void set(String field, Object value, int rowIndex) {
        if (!fields.contains(field)) {
            fields.add(field);
        }
        int index = fields.indexOf(field);
        if (rows.get(rowIndex).length <= index) {
            rows.set(rowIndex, Arrays.copyOf(rows.get(rowIndex), fields.size()));
        }
        rows.get(rowIndex)[index] = value;
    }

    public List<String> getFields() {
        return fields;
    }

    public List<Object[]> getRows() {
        return rows;
    }
}
