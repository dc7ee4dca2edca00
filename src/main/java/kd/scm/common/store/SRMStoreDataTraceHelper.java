/*
 * Saves the given bills through SaveServiceHelper in one call and returns that call's result
 * unchanged.
 */
package kd.scm.common.store;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 保存回写的单据数据
 */
public class SRMStoreDataTraceHelper {
    public static Object[] saveStoreData(DynamicObject[] bills) {
        return SaveServiceHelper.save(bills);
    }
}
