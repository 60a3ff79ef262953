// Stand-in for the host platform's list data provider: queries the store for the list's entity with the
// list's filters, fields and order.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class ListDataProvider {
    private DynamicObjectType entityType;
    private List<ListField> listFields = new ArrayList<>();
    private List<QFilter> qFilters = new ArrayList<>();
    private String orderBy;

    public DynamicObjectType getEntityType() {
        return entityType;
    }

    public void setEntityType(DynamicObjectType entityType) {
        this.entityType = entityType;
    }

    /** The list's own field list, so fields a provider adds to it are queried. */
    public List<ListField> getListFields() {
        return listFields;
    }

    public void setListFields(List<ListField> listFields) {
        this.listFields = listFields;
    }

    public void setQFilters(List<QFilter> qFilters) {
        this.qFilters = qFilters;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public DynamicObjectCollection getData(int start, int limit) {
        List<String> fields = getListFields().stream().map(ListField::getFieldName).collect(Collectors.toList());
        return new DynamicObjectCollection(Store.queryOrdered(entityType.getName(), fields.isEmpty() ? null : fields,
                orderBy, qFilters.toArray(new QFilter[0])).stream().skip(start).limit(limit).collect(Collectors.toList()));
    }
}
