/*
 * Stand-in for the host platform's save service. The "save" operation draws a bill number from
 * the code rule when billno is blank, then stores the objects.
 */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.dataentity.entity.MemoryStore;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;

/**
 * Only the save operation is accepted; a blank billno is filled from the code rule before storing,
 * and the type and option arguments are ignored.
 */
public class SaveServiceHelper {
    public static Object[] save(DynamicObject[] objs) {
        return MemoryStore.save(objs);
    }

    public static Object[] save(DynamicObjectType type, DynamicObject[] objs) {
        return MemoryStore.save(objs);
    }

    public static OperationResult saveOperate(String operation, String entity, DynamicObject[] objs,
                                              OperateOption option) {
        OperationResult result = new OperationResult();
        if (!"save".equals(operation)) {
            result.getAllErrorOrValidateInfo().add("unknown operation " + operation);
            return result;
        }
        for (DynamicObject obj : objs) {
            if (obj.getDataEntityType().getFieldNames().contains("billno") && StringUtils.isBlank(obj.getString("billno"))) {
                obj.set("billno", CodeRuleServiceHelper.getNumber(entity, obj, null));
            }
        }
        for (Object pk : MemoryStore.save(objs)) {
            result.getSuccessPkIds().add(pk);
        }
        return result;
    }
}
