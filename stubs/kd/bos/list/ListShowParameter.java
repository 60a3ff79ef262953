// Stand-in for the host platform's list show parameter: the form parameter plus the listed entity and its filter.
package kd.bos.list;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {
    private String billFormId;
    private boolean multiSelect;
    private Long useOrgId;
    private Object[] selectedRows;
    private final ListFilterParameter listFilterParameter = new ListFilterParameter();

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    /** The org whose base data the list shows. */
    public Long getUseOrgId() {
        return useOrgId;
    }

    public void setUseOrgId(Long useOrgId) {
        this.useOrgId = useOrgId;
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    /** The rows the picker starts with selected. */
    public Object[] getSelectedRows() {
        return selectedRows;
    }

    public void setSelectedRows(Object[] selectedRows) {
        this.selectedRows = selectedRows;
    }

    /** Permission checks allow on the stand-in host, so the flag changes nothing. */
    public void setHasRight(boolean hasRight) {
    }
}
