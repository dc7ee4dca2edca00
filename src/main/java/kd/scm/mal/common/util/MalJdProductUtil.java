/*
 * Reads one receipt-address record from the cache by id and copies its name, address and phone
 * into a map under receiptname, receiptAddr and receiptphone.
 */
package kd.scm.mal.common.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 收货地址信息
 */
public class MalJdProductUtil {
    /** 收货地址记录的收货人、地址、电话；无记录时为空 */
    public static Map<String, String> getRecieptInfo(String receiptId) {
        Map<String, String> receipt = new HashMap<>(4);
        DynamicObject address = BusinessDataServiceHelper.loadSingleFromCache(receiptId, "mal_receiptaddr");
        // With no record the map comes back empty, not null, so each key reads as null.
        if (address != null) {
            receipt.put("receiptname", address.getString("name"));
            receipt.put("receiptAddr", address.getString("address"));
            receipt.put("receiptphone", address.getString("phone"));
        }
        return receipt;
    }
}
