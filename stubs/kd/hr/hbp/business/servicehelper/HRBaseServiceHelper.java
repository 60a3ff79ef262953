// Stand-in for the host platform's data service of one entity: loads, queries and saves rows of the
// in-memory store.
package kd.hr.hbp.business.servicehelper;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(new DynamicObjectType(entityName));
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return Store.query(entityName, null, filters).toArray(new DynamicObject[0]);
    }

    /** The first row that passes the filters, or null. */
    public DynamicObject loadDynamicObject(QFilter... filters) {
        return Store.query(entityName, null, filters).stream().findFirst().orElse(null);
    }

    /** The row of the primary key, or null. */
    public DynamicObject loadSingle(Object pk) {
        return queryOne(pk);
    }

    public DynamicObject queryOne(Object pk) {
        return loadDynamicObject(new QFilter("id", "=", pk));
    }

    public DynamicObject loadOne(Object pk) {
        return queryOne(pk);
    }

    /** The first row with the comma-separated fields that passes the filters, or null. */
    public DynamicObject queryOne(String fields, QFilter[] filters) {
        DynamicObject[] rows = query(fields, filters);
        return rows.length == 0 ? null : rows[0];
    }

    public DynamicObject queryOne(String fields, Object pk) {
        return queryOne(fields, new QFilter[]{new QFilter("id", "=", pk)});
    }

    public DynamicObject[] query(QFilter[] filters) {
        return loadDynamicObjectArray(filters);
    }

    public Object saveOne(DynamicObject row) {
        return Store.save(row).getPkValue();
    }

    public void save(DynamicObject[] rows) {
        Arrays.stream(rows).forEach(Store::save);
    }

    /** The rows that pass the filters, with the comma-separated fields. */
    public DynamicObject[] query(String fields, QFilter[] filters) {
        return Store.query(entityName, Store.fields(fields), filters).toArray(new DynamicObject[0]);
    }

    public DynamicObjectCollection queryOriginalCollection(String fields, QFilter[] filters) {
        return new DynamicObjectCollection(Arrays.asList(query(fields, filters)));
    }

    /** As query, but fields of an entry (entry.field) give one flat row per entry. */
    public DynamicObject[] queryOriginalArray(String fields, QFilter[] filters) {
        return Store.queryEntries(entityName, Store.fields(fields), filters).toArray(new DynamicObject[0]);
    }

    public DynamicObject queryOriginalOne(String fields, QFilter... filters) {
        return queryOne(fields, filters);
    }

    public DynamicObject queryOriginalOne(String fields, Object pk) {
        return queryOne(fields, pk);
    }

    /** The rows that pass the filters, with the comma-separated fields, in the order of orderBy. */
    public DynamicObject[] query(String fields, QFilter[] filters, String orderBy) {
        return Store.queryOrdered(entityName, Store.fields(fields), orderBy, filters).toArray(new DynamicObject[0]);
    }

    /** The number of rows of the entity that pass the filters. */
    public int count(String entity, QFilter[] filters) {
        return Store.query(entity, null, filters).size();
    }

    public void delete(Object[] ids) {
        Store.delete(entityName, new QFilter("id", "in", ids));
    }
}
