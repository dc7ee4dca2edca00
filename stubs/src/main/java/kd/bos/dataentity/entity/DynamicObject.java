/*
 * Stand-in for the host platform's data object. Values are held by field name; a reference is kept
 * as its id under "<field>_id" (and as the object too when one was set), and is loaded from the
 * in-memory store when read. Dotted paths go through references, entries and multi-language maps
 * ("invoiceorg.ffirmname.zh_CN"). A query row holds its selected paths or aliases as keys.
 */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObject {
    final DynamicObjectType type;
    final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public Object get(String name) {
        return resolve(name, false);
    }

    /** Reads a path; with refIds a reference at the end of the path gives its id, as a query does. */
    Object resolve(String path, boolean refIds) {
        if (values.containsKey(path) && !type.refs.containsKey(path)) {
            return values.get(path);
        }
        int dot = path.indexOf('.');
        String head = dot < 0 ? path : path.substring(0, dot);
        String rest = dot < 0 ? null : path.substring(dot + 1);
        if (rest == null && head.endsWith("_id") && type.refs.containsKey(head.substring(0, head.length() - 3))) {
            return values.get(head);
        }
        type.check(head);
        String target = type.refs.get(head);
        if (target != null && (rest == null ? refIds : "id".equals(rest))) {
            return values.get(head + "_id");
        }
        Object value;
        if (target != null) {
            value = values.get(head) != null ? values.get(head) : MemoryStore.find(target, values.get(head + "_id"));
        } else if (type.entries.containsKey(head)) {
            value = getDynamicObjectCollection(head);
        } else {
            value = values.get(head);
        }
        if (rest == null) {
            return value;
        }
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).resolve(rest, refIds);
        }
        return value instanceof Map ? ((Map<?, ?>) value).get(rest) : null;
    }

    public void set(String name, Object value) {
        String ref = name.endsWith("_id") ? name.substring(0, name.length() - 3) : null;
        if (ref != null && type.refs.containsKey(ref)) {
            values.remove(ref);
            values.put(name, MemoryStore.toId(value));
            return;
        }
        type.check(name);
        if (type.refs.containsKey(name)) {
            boolean isObject = value instanceof DynamicObject;
            values.put(name + "_id", MemoryStore.toId(isObject ? ((DynamicObject) value).getPkValue() : value));
            if (isObject) {
                values.put(name, value);
            } else {
                values.remove(name);
            }
            return;
        }
        values.put(name, "id".equals(name) ? MemoryStore.toId(value) : value);
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        Long id = MemoryStore.toId(value);
        return id == null ? 0L : id;
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        return value != null && Boolean.parseBoolean(value.toString());
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        return value == null ? BigDecimal.ZERO : new BigDecimal(value.toString());
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        type.check(name);
        return (DynamicObjectCollection) values.computeIfAbsent(name, key -> new DynamicObjectCollection(
                type.entries.getOrDefault(key, new DynamicObjectType(key, true))));
    }

    /** A detached copy for the store: entries copied, references kept as ids only. */
    DynamicObject copy() {
        DynamicObject copy = new DynamicObject(type);
        values.forEach((key, value) -> {
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = copy.getDynamicObjectCollection(key);
                ((DynamicObjectCollection) value).forEach(row -> rows.add(row.copy()));
            } else if (!(value instanceof DynamicObject) || !type.refs.containsKey(key)) {
                copy.values.put(key, value);
            }
        });
        return copy;
    }

    @Override
    public String toString() {
        return type.name + values;
    }
}
