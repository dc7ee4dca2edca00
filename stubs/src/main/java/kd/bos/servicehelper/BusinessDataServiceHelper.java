/* Stand-in for the host platform's data service: new objects and full records from the store. */
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MemoryStore;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(MemoryStore.type(entity));
    }

    /** Whole records that match; the store keeps every field, so all fields come back. */
    public static DynamicObject[] load(String entity, String selectFields, QFilter[] filters) {
        return MemoryStore.select(entity, filters).toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entity) {
        return MemoryStore.find(entity, pk);
    }
}
