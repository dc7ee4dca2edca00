/* Stand-in for the host platform's delete service. */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.dataentity.entity.MemoryStore;

public class DeleteServiceHelper {
    public static int delete(DynamicObjectType type, Object[] pks) {
        return MemoryStore.delete(type.getName(), pks);
    }
}
