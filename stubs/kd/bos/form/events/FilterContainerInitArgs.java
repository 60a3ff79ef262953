// Stand-in for the host platform's arguments of the filter container initialisation.
package kd.bos.form.events;

import java.util.List;

import kd.bos.filter.FilterColumn;

public class FilterContainerInitArgs {
    private final FilterContainerInitEvent filterContainerInitEvent;

    public FilterContainerInitArgs(FilterContainerInitEvent filterContainerInitEvent) {
        this.filterContainerInitEvent = filterContainerInitEvent;
    }

    public FilterContainerInitEvent getFilterContainerInitEvent() {
        return filterContainerInitEvent;
    }

    public List<FilterColumn> getCommonFilterColumns() {
        return filterContainerInitEvent.getCommonFilterColumns();
    }

    /** The common filter column of the field, or null. */
    public FilterColumn getFilterColumn(String fieldName) {
        return filterContainerInitEvent.getCommonFilterColumns().stream()
                .filter(column -> column.getFieldName().equals(fieldName)).findFirst().orElse(null);
    }
}
