/*
 * Contract for pushing a mall bill into a target bill: read the source rows by primary key and
 * entity, prepare the pushed target objects, run the target entity's business operation for a
 * user, then act on the save result.
 */
package kd.scm.mal.common.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;

/**
 * 商城单据下推目标单据（如 ERP 采购订单）的服务
 */
public interface AsyncPushBillService {
    DynamicObjectCollection assemblePushBillData(String billPk, String srcEntityKey);

    void handleAfterPushBillData(List<DynamicObject> targetData);

    void doTargetBizOperation(String entity, List<DynamicObject> targetData, Long userId);

    void handleAfterSaveTargetData(OperationResult opResult, String entity, Long srcCreatorId);

    /** 下推读取的源单（商城订单）字段 */
    default String getSelectFields() {
        // Fields with the entryentity. prefix read entry columns alongside the head fields id,
        // billno, org and supplier.
        return "id,billno,org,supplier,entryentity.id,entryentity.goods,entryentity.material,"
                + "entryentity.qty,entryentity.price,entryentity.taxprice,entryentity.taxrate,"
                + "entryentity.amount,entryentity.tax,entryentity.taxamount";
    }
}
