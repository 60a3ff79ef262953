// Stand-in for the host platform's list filter event: the filters the list queries with and the order of
// its rows ("field asc|desc", comma-separated).
package kd.bos.form.events;

import java.util.List;

import kd.bos.orm.query.QFilter;

public class SetFilterEvent {
    private final List<QFilter> customQFilters;
    private String orderBy;

    public SetFilterEvent(List<QFilter> customQFilters) {
        this.customQFilters = customQFilters;
    }

    public List<QFilter> getCustomQFilters() {
        return customQFilters;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }
}
