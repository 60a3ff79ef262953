// Stand-in for the host platform's query filter: a condition on a property, joined with and/or nests,
// evaluated against the rows of the in-memory store.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * Tests a row in memory: the own condition first, then each joined filter folded in left to right
 * with no precedence of and over or, so a.or(b).and(c) tests as (a or b) and c; numbers of any
 * type compare as BigDecimal values and base data compares by its id.
 */
public class QFilter {
    private String property;
    private String cp;
    private Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[]{"and", filter});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[]{"or", filter});
        return this;
    }

    public String getProperty() {
        return property;
    }

    public Object getValue() {
        return value;
    }

    /** Rewrites the condition's property; a property that is a number is that number, as "1 = 1" is in SQL. */
    public void __setProperty(String property) {
        this.property = property;
    }

    public void __setCP(String cp) {
        this.cp = cp.trim().toLowerCase();
    }

    public void __setValue(Object value) {
        this.value = value;
    }

    /** The filters joined to this one, in order, and with includeChildren also those joined to them. */
    public List<QFilterNest> getNests(boolean includeChildren) {
        List<QFilterNest> all = new ArrayList<>();
        for (Object[] nest : nests) {
            QFilter filter = (QFilter) nest[1];
            all.add(new QFilterNest(filter));
            if (includeChildren) {
                all.addAll(filter.getNests(true));
            }
        }
        return all;
    }

    /** A filter joined to another. */
    public static class QFilterNest {
        private final QFilter filter;

        QFilterNest(QFilter filter) {
            this.filter = filter;
        }

        public QFilter getFilter() {
            return filter;
        }
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** The own condition, then each nest in the order it was joined. */
    public boolean test(DynamicObject row) {
        boolean result = property.matches("\\d+") ? matches(Long.valueOf(property)) : matchesProperty(row);
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).test(row);
            result = "and".equals(nest[0]) ? result && next : result || next;
        }
        return result;
    }

    /** A condition on a field of an entry (entry.field) holds when one of the row's entry rows meets it. */
    private boolean matchesProperty(DynamicObject row) {
        int dot = property.indexOf('.');
        Object head = dot < 0 ? null : row.get(property.substring(0, dot));
        if (head instanceof DynamicObjectCollection) {
            return ((DynamicObjectCollection) head).stream().anyMatch(entry -> matches(entry.get(property.substring(dot + 1))));
        }
        return matches(row.get(property));
    }

    private boolean matches(Object actual) {
        Object left = normalize(actual);
        switch (cp) {
            case "=":
                return equal(left, value);
            case "!=":
            case "<>":
                return !equal(left, value);
            case "<":
                return left != null && compare(left, value) < 0;
            case "<=":
                return left != null && compare(left, value) <= 0;
            case ">":
                return left != null && compare(left, value) > 0;
            case ">=":
                return left != null && compare(left, value) >= 0;
            case "in":
                return values().stream().anyMatch(v -> equal(left, v));
            case "not in":
                return values().stream().noneMatch(v -> equal(left, v));
            case "like":
                String regex = Arrays.stream(String.valueOf(value).split("%", -1)).map(Pattern::quote)
                        .collect(Collectors.joining(".*"));
                return left != null && left.toString().matches(regex);
            case "is null":
                return left == null || "".equals(left);
            case "is not null":
                return left != null && !"".equals(left);
            default:
                throw new IllegalArgumentException("unknown compare: " + cp);
        }
    }

    private Collection<?> values() {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        if (value instanceof long[]) {
            return Arrays.stream((long[]) value).boxed().collect(Collectors.toList());
        }
        return value == null ? new ArrayList<>() : Arrays.asList(value);
    }

    private static Object normalize(Object value) {
        if (value instanceof DynamicObject) {
            return normalize(((DynamicObject) value).get("id"));
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        return value;
    }

    private static boolean equal(Object left, Object right) {
        Object r = normalize(right);
        if (left == null || r == null) {
            return left == r;
        }
        return compare(left, r) == 0;
    }

    private static int compare(Object left, Object right) {
        Object r = normalize(right);
        if (left instanceof BigDecimal && r instanceof BigDecimal) {
            return ((BigDecimal) left).compareTo((BigDecimal) r);
        }
        if (left instanceof Date && r instanceof Date) {
            return ((Date) left).compareTo((Date) r);
        }
        // Mixed types fall back to comparing their text, so BigDecimal 10 against the string "9"
        // compares "10" with "9" and counts as smaller.
        return Objects.toString(left).compareTo(Objects.toString(r));
    }
}
