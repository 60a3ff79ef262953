// Stand-in for the host platform's database: one in-memory table of rows per entity number, read and
// written by every query, load, save and delete helper. Runs and tests seed it and clear it. A reference
// that the application's metadata declares (metadata/references.properties: entity.field=referenced
// entity) and that holds an id is loaded as the referenced row.
package kd.bos.host;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.query.QFilter;

public final class Store {
    private static final Map<String, Map<Long, DynamicObject>> TABLES = new LinkedHashMap<>();
    private static final Properties REFERENCES = new Properties();
    private static long nextId = 1000L;

    static {
        try (InputStream in = Store.class.getResourceAsStream("/metadata/references.properties")) {
            if (in != null) {
                REFERENCES.load(in);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Store() {
    }

    public static synchronized void clear() {
        TABLES.clear();
    }

    /** Saves a copy of the row; a row with id 0 gets the next id, which is also set on the row given. */
    public static synchronized DynamicObject save(DynamicObject row) {
        String entity = row.getDataEntityType().getName();
        if (row.getLong("id") == 0L) {
            row.set("id", nextId++);
        }
        DynamicObject copy = copy(row, new DynamicObjectType(entity), null);
        TABLES.computeIfAbsent(entity, k -> new LinkedHashMap<>()).put(row.getLong("id"), copy);
        return row;
    }

    /**
     * Copies of the rows that pass every filter, holding the given fields (a dotted field selects its first
     * part; none selects all) under one new row type.
     */
    public static synchronized List<DynamicObject> query(String entity, List<String> fields, QFilter... filters) {
        DynamicObjectType type = new DynamicObjectType(entity);
        List<String> selected = fields == null ? null : fields.stream().map(f -> f.split("\\.")[0]).distinct()
                .collect(Collectors.toList());
        if (selected != null) {
            for (String name : selected) {
                DynamicProperty property = new DynamicProperty();
                property.setName(name);
                type.getProperties().add(property);
            }
        }
        return rows(entity, filters).stream().map(row -> copy(row, type, selected)).collect(Collectors.toList());
    }

    public static synchronized int delete(String entity, QFilter... filters) {
        List<DynamicObject> gone = rows(entity, filters);
        gone.forEach(row -> TABLES.get(entity).remove(row.getLong("id")));
        return gone.size();
    }

    private static List<DynamicObject> rows(String entity, QFilter... filters) {
        List<QFilter> all = filters == null ? new ArrayList<>() : Arrays.asList(filters);
        return TABLES.getOrDefault(entity, new LinkedHashMap<>()).values().stream()
                .filter(row -> all.stream().allMatch(f -> f == null || f.test(row)))
                .collect(Collectors.toList());
    }

    private static DynamicObject copy(DynamicObject row, DynamicObjectType type, List<String> fields) {
        DynamicObject copy = new DynamicObject(type);
        copy.set("id", row.get("id"));
        for (DynamicProperty property : row.getDataEntityType().getProperties()) {
            String name = property.getName();
            if (fields != null && !fields.contains(name) || !row.containsProperty(name)) {
                continue;
            }
            Object value = row.get(name);
            String referenced = REFERENCES.getProperty(type.getName() + "." + name);
            if (referenced != null && value instanceof Number) {
                DynamicObject target = TABLES.getOrDefault(referenced, new LinkedHashMap<>())
                        .get(((Number) value).longValue());
                DynamicObject reference = new DynamicObject(new DynamicObjectType(referenced));
                reference.set("id", value);
                value = target == null ? reference : copy(target, reference.getDataEntityType(), null);
            } else if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection entries = new DynamicObjectCollection();
                for (DynamicObject entry : (DynamicObjectCollection) value) {
                    entries.add(copy(entry, entry.getDataEntityType(), null));
                }
                value = entries;
            }
            copy.set(name, value);
        }
        return copy;
    }
}
