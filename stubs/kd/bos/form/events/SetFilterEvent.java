// Stand-in for the host platform's list filter event: the filters the list queries with (its own, the main
// organisation's and the data permission's) and the order of its rows ("field asc|desc", comma-separated).
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class SetFilterEvent {
    private final List<QFilter> customQFilters;
    private QFilter mainOrgQFilter;
    private List<QFilter> dataPermQFilters = new ArrayList<>();
    private String orderBy;

    public SetFilterEvent(List<QFilter> customQFilters) {
        this.customQFilters = customQFilters;
    }

    public List<QFilter> getCustomQFilters() {
        return customQFilters;
    }

    /** The user's filters, which the stand-in keeps with the plug-ins' own. */
    public List<QFilter> getQFilters() {
        return customQFilters;
    }

    /** Replaces the list's own filters. */
    public void setCustomQFilters(List<QFilter> filters) {
        customQFilters.clear();
        customQFilters.addAll(filters);
    }

    /** Puts the filters in place of the user's filters that the list queries with. */
    public void setQFilters(List<QFilter> qFilters) {
        setCustomQFilters(new ArrayList<>(qFilters));
    }

    public void addCustomQFilter(QFilter filter) {
        customQFilters.add(filter);
    }

    public QFilter getMainOrgQFilter() {
        return mainOrgQFilter;
    }

    public void setMainOrgQFilter(QFilter mainOrgQFilter) {
        this.mainOrgQFilter = mainOrgQFilter;
    }

    public List<QFilter> getDataPermQFilters() {
        return dataPermQFilters;
    }

    public void setDataPermQFilters(List<QFilter> dataPermQFilters) {
        this.dataPermQFilters = dataPermQFilters;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }
}
