/*
 * Stand-in for the host platform's entity type: the name, fields, references (field -> target
 * entity) and entries of one entity, read from the schema data file. A type with no schema entry
 * (a dynamic form, a query row) is open and takes any field.
 */
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class DynamicObjectType {
    final String name;
    final boolean open;
    final Set<String> fields = new LinkedHashSet<>();
    final Map<String, String> refs = new LinkedHashMap<>();
    final Map<String, DynamicObjectType> entries = new LinkedHashMap<>();

    DynamicObjectType(String name, boolean open) {
        this.name = name;
        this.open = open;
        fields.add("id");
    }

    /** Adds fields written as "name" or "name:targetEntity" for a reference. */
    void addFields(Iterable<String> specs) {
        for (String spec : specs) {
            String[] parts = spec.split(":");
            fields.add(parts[0]);
            if (parts.length > 1) {
                refs.put(parts[0], parts[1]);
            }
        }
    }

    void check(String field) {
        if (!open && !fields.contains(field) && !entries.containsKey(field)) {
            throw new IllegalArgumentException(name + " has no field " + field);
        }
    }

    public String getName() {
        return name;
    }

    public Set<String> getFieldNames() {
        return fields;
    }

    public Map<String, DynamicObjectType> getEntryTypes() {
        return entries;
    }
}
