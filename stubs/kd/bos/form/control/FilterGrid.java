// Stand-in for the host platform's filter grid control: the entity it filters, its filter columns and the
// form whose schemes it keeps.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

public class FilterGrid extends Control {
    private String entityNumber;
    private List<String> filterColumns = new ArrayList<>();
    private String formId;

    public FilterGrid(String key) {
        super(key);
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public List<String> getFilterColumns() {
        return filterColumns;
    }

    public void setFilterColumns(List<String> filterColumns) {
        this.filterColumns = filterColumns;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }
}
