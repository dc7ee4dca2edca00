/* Stand-in for the host platform's operation service: submit and audit set the bill status. */
package kd.bos.servicehelper.operation;

import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MemoryStore;
import kd.bos.entity.operate.result.OperationResult;

/**
 * Handles only submit and audit, setting each found bill's billstatus to B or C and saving it; the
 * option argument is ignored.
 */
public class OperationServiceHelper {
    private static final Map<String, String> STATUS = Map.of("submit", "B", "audit", "C");

    public static OperationResult executeOperate(String operation, String entity, Object[] pks,
                                                 OperateOption option) {
        OperationResult result = new OperationResult();
        for (Object pk : pks) {
            DynamicObject bill = MemoryStore.find(entity, pk);
            if (bill == null || !STATUS.containsKey(operation)) {
                result.getAllErrorOrValidateInfo().add(operation + " failed: " + entity + " " + pk);
                continue;
            }
            bill.set("billstatus", STATUS.get(operation));
            MemoryStore.save(new DynamicObject[]{bill});
            result.getSuccessPkIds().add(bill.getPkValue());
        }
        return result;
    }
}
