/*
 * Builds comma-separated select lists from an entity's metadata by creating a blank object of the
 * entity and reading its type's field names and entry types.
 */
package kd.scm.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 由实体元数据拼接查询字段
 */
public class DynamicObjectUtil {
    /** 表头字段，withEntries 时连同各分录字段 */
    public static String getSelectfields(String entity, boolean withEntries) {
        DynamicObjectType type = BusinessDataServiceHelper.newDynamicObject(entity).getDataEntityType();
        // Copied into a new list so entry fields can be appended without touching the type's own
        // list.
        List<String> fields = new ArrayList<>(type.getFieldNames());
        if (withEntries) {
            // Entry fields are added without aliases: header fields id and billno plus an entry
            // entryentity holding qty give "id,billno,entryentity.qty".
            type.getEntryTypes().keySet().forEach(entry -> fields.add(getEntrySelectfields("", entity, entry, false)));
        }
        return String.join(",", fields);
    }

    /** 分录字段 entry.field，withAlias 时加别名 prefix+field */
    public static String getEntrySelectfields(String prefix, String entity, String entry, boolean withAlias) {
        DynamicObjectType type = BusinessDataServiceHelper.newDynamicObject(entity).getDataEntityType();
        List<String> fields = new ArrayList<>();
        // An entry name the entity does not have makes get return null, so the loop throws
        // NullPointerException.
        for (String field : type.getEntryTypes().get(entry).getFieldNames()) {
            // With prefix "e_" and field qty this gives "entryentity.qty e_qty".
            fields.add(entry + "." + field + (withAlias ? " " + prefix + field : ""));
        }
        return String.join(",", fields);
    }
}
