// Stand-in for the host platform's report filter: the filter items of a query, by field name.
package kd.bos.entity.report;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class FilterInfo {
    private final List<FilterItemInfo> filterItems = new ArrayList<>();

    public List<FilterItemInfo> getFilterItems() {
        return filterItems;
    }

    /** The item of the field, or null when the filter lacks it. */
    public FilterItemInfo getFilterItem(String propName) {
        return filterItems.stream().filter(item -> propName.equals(item.getPropName())).findFirst().orElse(null);
    }

    /** Adds an "=" item for the field. */
    public void addFilterItem(String propName, Object value) {
        filterItems.add(new FilterItemInfo(propName, value, "="));
    }

    private Object getValue(String propName) {
        FilterItemInfo item = getFilterItem(propName);
        return item == null ? null : item.getValue();
    }

    public DynamicObject getDynamicObject(String propName) {
        return (DynamicObject) getValue(propName);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String propName) {
        return (DynamicObjectCollection) getValue(propName);
    }

    public Date getDate(String propName) {
        return (Date) getValue(propName);
    }
}
