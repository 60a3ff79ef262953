// Stand-in for the host platform's data entity: a schemaless row whose properties exist once set. As on
// the host, "x_id" reads the id of reference x, and sets reference x when the metadata declares it.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.host.Metadata;
import kd.bos.host.Store;

public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final DataEntityState dataEntityState = new DataEntityState();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DataEntityState getDataEntityState() {
        return dataEntityState;
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name) || type.getProperty(name) != null;
    }

    /** Walks nested objects for a dotted name, unless the row holds the dotted name itself. */
    public Object get(String name) {
        if (!values.containsKey(name) && name.endsWith("_id")
                && values.get(name.substring(0, name.length() - 3)) instanceof DynamicObject) {
            return ((DynamicObject) values.get(name.substring(0, name.length() - 3))).getPkValue();
        }
        // A name that was never set reads as null here, unlike the host platform, which throws for
        // a property its type does not declare.
        if (values.containsKey(name) || !name.contains(".")) {
            return values.get(name);
        }
        int dot = name.indexOf('.');
        Object head = values.get(name.substring(0, dot));
        return head instanceof DynamicObject ? ((DynamicObject) head).get(name.substring(dot + 1)) : null;
    }

    public void set(String name, Object value) {
        String referenced = name.endsWith("_id")
                ? Metadata.referencedEntity(type.getName(), name.substring(0, name.length() - 3)) : null;
        if (referenced != null) {
            set(name.substring(0, name.length() - 3), value == null ? null : Store.reference(referenced, value));
            return;
        }
        // An unknown name gets a new property added to the row's type here, so setting any field
        // succeeds, unlike the host platform, which throws when the type lacks the property.
        if (type.getProperty(name) == null) {
            DynamicProperty property = new DynamicProperty();
            property.setName(name);
            type.getProperties().add(property);
        }
        values.put(name, value);
    }

    public Object getPkValue() {
        return get("id");
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getLong("id");
        }
        return value == null || "".equals(value) ? 0L : new BigDecimal(value.toString()).longValue();
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        return value instanceof Boolean ? (Boolean) value : value != null && ("1".equals(value.toString())
                || "true".equalsIgnoreCase(value.toString()));
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        if (value == null || "".equals(value)) {
            return BigDecimal.ZERO;
        }
        return value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    /** The multi-language value, made from the text when the field holds a plain one. */
    public LocaleString getLocaleString(String name) {
        Object value = get(name);
        return value instanceof OrmLocaleValue ? (OrmLocaleValue) value
                : new OrmLocaleValue(value == null ? null : value.toString());
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    /** An entry is never missing: an empty one is made on first read. */
    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object value = get(name);
        if (value == null) {
            value = new DynamicObjectCollection();
            set(name, value);
        }
        return (DynamicObjectCollection) value;
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
