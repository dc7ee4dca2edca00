/*
 * Stand-in for the host platform's database: an in-memory store of records per entity. The schema
 * (fields, references, entries per entity) and the seed records are read from two JSON data files,
 * named by the settings mal.schema and mal.seed (file paths), else mal-schema.json and
 * mal-seed.json on the classpath. Saves assign ids to records and entry rows; queries give one row
 * per entry row of the entry their paths name.
 */
package kd.bos.dataentity.entity;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.orm.query.QFilter;

public final class MemoryStore {
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS);
    private static final Map<String, DynamicObjectType> TYPES = new HashMap<>();
    private static final Map<String, Map<Long, DynamicObject>> TABLES = new HashMap<>();
    private static long nextId = 1_000_000L;

    private MemoryStore() {
    }

    /** (Re)loads the schema and the seed records, dropping whatever the store held. */
    @SuppressWarnings("unchecked")
    public static synchronized void load() {
        TYPES.clear();
        TABLES.clear();
        Map<String, Map<String, Object>> schema = read("mal.schema", "mal-schema.json");
        schema.forEach((entity, spec) -> {
            DynamicObjectType type = new DynamicObjectType(entity, false);
            type.addFields((List<String>) spec.getOrDefault("fields", List.of()));
            ((Map<String, List<String>>) spec.getOrDefault("entries", Map.of())).forEach((entry, fields) -> {
                DynamicObjectType rowType = new DynamicObjectType(entry, false);
                rowType.addFields(fields);
                type.entries.put(entry, rowType);
            });
            TYPES.put(entity, type);
        });
        Map<String, List<Map<String, Object>>> seed = read("mal.seed", "mal-seed.json");
        List<DynamicObject> records = new ArrayList<>();
        seed.forEach((entity, rows) -> rows.forEach(row -> records.add(fill(new DynamicObject(type(entity)), row))));
        save(records.toArray(new DynamicObject[0]));
    }

    @SuppressWarnings("unchecked")
    private static DynamicObject fill(DynamicObject obj, Map<String, Object> row) {
        row.forEach((key, value) -> {
            if (value instanceof List) {
                DynamicObjectCollection rows = obj.getDynamicObjectCollection(key);
                ((List<Map<String, Object>>) value).forEach(entryRow -> fill(rows.addNew(), entryRow));
            } else {
                obj.set(key, value);
            }
        });
        return obj;
    }

    private static <T> T read(String setting, String resource) {
        String file = System.getProperty(setting);
        try (InputStream in = file != null ? Files.newInputStream(Path.of(file))
                : MemoryStore.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) {
                throw new IllegalStateException("data file not found: " + resource);
            }
            return MAPPER.readValue(in, MAPPER.getTypeFactory().constructType(Map.class));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + (file != null ? file : resource), e);
        }
    }

    public static synchronized DynamicObjectType type(String entity) {
        return TYPES.computeIfAbsent(entity, name -> new DynamicObjectType(name, true));
    }

    public static Long toId(Object value) {
        if (value == null || value.toString().isBlank()) {
            return null;
        }
        return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString().trim());
    }

    private static Map<Long, DynamicObject> table(String entity) {
        return TABLES.computeIfAbsent(entity, name -> new LinkedHashMap<>());
    }

    /** A copy of the stored record, or null. */
    public static synchronized DynamicObject find(String entity, Object id) {
        Long key = toId(id);
        DynamicObject stored = key == null ? null : table(entity).get(key);
        return stored == null ? null : stored.copy();
    }

    public static synchronized Object[] save(DynamicObject[] objs) {
        Object[] pks = new Object[objs.length];
        for (int i = 0; i < objs.length; i++) {
            assignIds(objs[i]);
            pks[i] = objs[i].getPkValue();
            table(objs[i].type.name).put((Long) pks[i], objs[i].copy());
        }
        return pks;
    }

    private static void assignIds(DynamicObject obj) {
        Long id = toId(obj.getPkValue());
        if (id == null || id == 0L) {
            obj.values.put("id", nextId++);
        } else {
            nextId = Math.max(nextId, id + 1);
        }
        for (String entry : obj.type.entries.keySet()) {
            obj.getDynamicObjectCollection(entry).forEach(MemoryStore::assignIds);
        }
    }

    public static synchronized int delete(String entity, Object[] pks) {
        int count = 0;
        for (Object pk : pks) {
            count += table(entity).remove(toId(pk)) != null ? 1 : 0;
        }
        return count;
    }

    /** Copies of the records that have a row matching every filter. */
    public static synchronized List<DynamicObject> select(String entity, QFilter[] filters) {
        List<DynamicObject> found = new ArrayList<>();
        scan(entity, filters, List.of(), (obj, reader) -> found.add(obj.copy()));
        return found;
    }

    /** One row per matching entry row, keyed by each selected field's alias, else its path. */
    public static synchronized DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        List<String[]> columns = new ArrayList<>();
        for (String field : selectFields.split(",")) {
            String[] parts = field.trim().split("\\s+");
            columns.add(new String[]{parts[0], parts[parts.length - 1]});
        }
        List<String> paths = new ArrayList<>();
        columns.forEach(column -> paths.add(column[0]));
        scan(entity, filters, paths, (obj, reader) -> {
            DynamicObject row = rows.addNew();
            columns.forEach(column -> row.values.put(column[1], reader.apply(column[0])));
        });
        return rows;
    }

    private interface RowVisitor {
        void visit(DynamicObject obj, Function<String, Object> reader);
    }

    private static void scan(String entity, QFilter[] filters, List<String> paths, RowVisitor visitor) {
        DynamicObjectType type = type(entity);
        List<String> used = new ArrayList<>(paths);
        for (QFilter filter : filters == null ? new QFilter[0] : filters) {
            used.addAll(filter.getProperties());
        }
        String entry = used.stream().map(path -> path.split("\\.")[0])
                .filter(type.entries::containsKey).findFirst().orElse(null);
        for (DynamicObject obj : new ArrayList<>(table(entity).values())) {
            List<DynamicObject> entryRows = entry == null ? Collections.singletonList(null)
                    : new ArrayList<>(obj.getDynamicObjectCollection(entry));
            if (entryRows.isEmpty()) {
                entryRows.add(null);
            }
            boolean visited = false;
            for (DynamicObject entryRow : entryRows) {
                Function<String, Object> reader = path -> {
                    if (entry == null || !path.startsWith(entry + ".")) {
                        return obj.resolve(path, true);
                    }
                    return entryRow == null ? null : entryRow.resolve(path.substring(entry.length() + 1), true);
                };
                boolean match = true;
                for (QFilter filter : filters == null ? new QFilter[0] : filters) {
                    match &= filter.test(reader);
                }
                if (match && (paths.size() > 0 || !visited)) {
                    visitor.visit(obj, reader);
                    visited = true;
                }
            }
        }
    }
}
