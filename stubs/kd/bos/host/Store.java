// Stand-in for the host platform's database: one in-memory table of rows per entity number, read and
// written by every query, load, save and delete helper. Runs and tests seed it and clear it. A reference
// that the application's metadata declares (metadata/references.properties: entity.field=referenced
// entity) and that holds an id, or a row with a stored id, is loaded as the referenced row. Ids are long,
// as the host's global ids are. A property that the database ignores is not saved.
package kd.bos.host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.orm.query.QFilter;

public final class Store {
    private static final Map<String, Map<Long, DynamicObject>> TABLES = new LinkedHashMap<>();
    private static long nextId = 1_900_000_000_000_000_000L;
    private static String route;

    private Store() {
    }

    public static synchronized void clear() {
        TABLES.clear();
    }

    /** The next id of the store's sequence, as the host's global id generator gives. */
    public static synchronized long newId() {
        return nextId++;
    }

    /**
     * Host's part of an archive route: while one is mapped (null for none), rows are saved, read and deleted
     * in that archive's tables; the rows they refer to stay in the main ones.
     */
    public static synchronized void setRoute(String archiveRoute) {
        route = archiveRoute;
    }

    private static Map<Long, DynamicObject> table(String entity) {
        return TABLES.computeIfAbsent(route == null ? entity : route + ":" + entity, k -> new LinkedHashMap<>());
    }

    /** Saves a copy of the row; a row with id 0 gets the next id, which is also set on the row given. */
    public static synchronized DynamicObject save(DynamicObject row) {
        String entity = row.getDataEntityType().getName();
        if (row.getLong("id") == 0L) {
            row.set("id", newId());
        }
        DynamicObject copy = copy(row, new DynamicObjectType(entity), null);
        table(entity).put(row.getLong("id"), copy);
        return row;
    }

    /** The comma-separated field names, trimmed, as a query takes them; null (all fields) for null. */
    public static List<String> fields(String fields) {
        return fields == null ? null : Arrays.stream(fields.split(",")).map(String::trim).collect(Collectors.toList());
    }

    /**
     * Copies of the rows that pass every filter, holding the given fields (a dotted field selects its first
     * part; none selects all) under one new row type.
     */
    public static synchronized List<DynamicObject> query(String entity, List<String> fields, QFilter... filters) {
        return queryOrdered(entity, fields, null, filters);
    }

    /**
     * As query, in the order of "field asc|desc" terms, comma-separated (none keeps the stored order); a
     * dotted field walks the row's references, a reference sorts by its id.
     */
    public static synchronized List<DynamicObject> queryOrdered(String entity, List<String> fields, String orderBy,
            QFilter... filters) {
        List<DynamicObject> found = rows(entity, filters);
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            Map<DynamicObject, DynamicObject> full = new IdentityHashMap<>();
            found.forEach(row -> full.put(row, copy(row, new DynamicObjectType(entity), null)));
            Comparator<DynamicObject> order = (a, b) -> 0;
            for (String term : orderBy.split(",")) {
                String[] parts = term.trim().split("\\s+");
                Comparator<DynamicObject> next = Comparator.comparing(row -> sortKey(orderValue(full.get(row), parts[0])),
                        Comparator.nullsFirst(Comparator.naturalOrder()));
                order = order.thenComparing(parts.length > 1 && "desc".equalsIgnoreCase(parts[1]) ? next.reversed() : next);
            }
            found.sort(order);
        }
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
        return found.stream().map(row -> copy(row, type, selected)).collect(Collectors.toList());
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    /** The row's value of an order key; a key "a_b" that the row lacks reads field b of reference a, as list keys name it. */
    private static Object orderValue(DynamicObject row, String key) {
        Object value = row.get(key);
        return value == null && key.contains("_") ? row.get(key.replaceFirst("_", ".")) : value;
    }

    private static Comparable sortKey(Object value) {
        return value instanceof DynamicObject ? sortKey(((DynamicObject) value).getPkValue()) : (Comparable) value;
    }

    /**
     * As query, but when the fields name an entry of the rows (entry.field), one flat row per entry, holding
     * each field under its full name; the filters apply to the flat rows.
     */
    public static synchronized List<DynamicObject> queryEntries(String entity, List<String> fields, QFilter... filters) {
        String entry = fields.stream().map(f -> f.split("\\.")[0]).filter(head -> table(entity).values().stream()
                .anyMatch(row -> row.get(head) instanceof DynamicObjectCollection)).findFirst().orElse(null);
        if (entry == null) {
            return query(entity, fields, filters);
        }
        List<DynamicObject> flat = new ArrayList<>();
        for (DynamicObject row : table(entity).values()) {
            Object lines = row.get(entry);
            for (DynamicObject line : lines instanceof DynamicObjectCollection ? (DynamicObjectCollection) lines
                    : new DynamicObjectCollection()) {
                DynamicObject flatRow = new DynamicObject(new DynamicObjectType(entity));
                fields.forEach(f -> flatRow.set(f, f.startsWith(entry + ".") ? line.get(f.substring(entry.length() + 1))
                        : row.get(f)));
                if (passes(flatRow, filters)) {
                    flat.add(flatRow);
                }
            }
        }
        return flat;
    }

    public static synchronized int delete(String entity, QFilter... filters) {
        List<DynamicObject> gone = rows(entity, filters);
        gone.forEach(row -> table(entity).remove(row.getLong("id")));
        return gone.size();
    }

    /** The row of the entity with the id, or a reference holding the id alone when the store lacks it. */
    public static synchronized DynamicObject reference(String entity, Object id) {
        DynamicObject target = stored(entity, ((Number) id).longValue());
        DynamicObject reference = new DynamicObject(new DynamicObjectType(entity));
        reference.set("id", id);
        return target == null ? reference : copy(target, reference.getDataEntityType(), null);
    }

    /** The stored row of the entity in the main tables, or null. */
    private static DynamicObject stored(String entity, long id) {
        return TABLES.getOrDefault(entity, new LinkedHashMap<>()).get(id);
    }

    private static List<DynamicObject> rows(String entity, QFilter... filters) {
        return table(entity).values().stream().filter(row -> passes(row, filters)).collect(Collectors.toList());
    }

    /** Whether the row passes every filter; a null filter, or none, lets it pass. */
    private static boolean passes(DynamicObject row, QFilter... filters) {
        return filters == null || Arrays.stream(filters).allMatch(f -> f == null || f.test(row));
    }

    private static DynamicObject copy(DynamicObject row, DynamicObjectType type, List<String> fields) {
        DynamicObject copy = new DynamicObject(type);
        copy.set("id", row.get("id"));
        for (IDataEntityProperty property : row.getDataEntityType().getProperties()) {
            String name = property.getName();
            if (fields != null && !fields.contains(name) || !row.containsProperty(name)
                    || property instanceof DynamicSimpleProperty && ((DynamicSimpleProperty) property).isDbIgnore()) {
                continue;
            }
            Object value = row.get(name);
            String referenced = Metadata.referencedEntity(type.getName(), name);
            if (referenced != null && value instanceof DynamicObject) {
                DynamicObject target = stored(referenced, ((DynamicObject) value).getLong("id"));
                value = target == null ? value : copy(target, new DynamicObjectType(referenced), null);
            } else if (referenced != null && value instanceof Number) {
                value = reference(referenced, value);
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
