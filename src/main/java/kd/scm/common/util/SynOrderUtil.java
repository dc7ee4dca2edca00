/*
 * Flattens purchase orders into plain maps, each holding the header id, billno, org and supplier
 * plus one map per materialentry row, and posts them as one batch to SRM_EAS_PURORDER_save. The
 * reply passes through EcApiUtil.parseResful, so a failed reply throws instead of returning. Only
 * its data part is turned back into a JSON string.
 */
package kd.scm.common.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.scm.common.helper.apiconnector.api.ApiAccessor;
import kd.scm.common.helper.apiconnector.api.util.EcApiUtil;

/**
 * 采购订单同步到 EAS
 */
public class SynOrderUtil {
    /** 发送采购订单到 EAS，返回其应答（按单据主键的 JSON：status、billNumber 或 message） */
    public static Object synCreateEasOrder(List<DynamicObject> bills) {
        List<Map<String, Object>> orders = new ArrayList<>(bills.size());
        for (DynamicObject bill : bills) {
            Map<String, Object> order = new HashMap<>();
            // The bill's primary key, which is what the reply is keyed by.
            order.put("id", bill.getPkValue());
            order.put("billno", bill.getString("billno"));
            order.put("org", bill.get("org_id"));
            order.put("supplier", bill.get("supplier_id"));
            List<Map<String, Object>> entries = new ArrayList<>();
            for (DynamicObject row : bill.getDynamicObjectCollection("materialentry")) {
                Map<String, Object> entry = new HashMap<>();
                // When the bill comes from MallExample.purOrderFrom, this is the key of the source
                // mal_order entry row.
                entry.put("srcentryid", row.get("srcentryid"));
                entry.put("material", row.get("material_id"));
                entry.put("qty", row.get("qty"));
                entry.put("taxprice", row.get("taxprice"));
                entry.put("taxamount", row.get("taxamount"));
                // The settlement org is read from entrysettleorg_id, not from the receiving org in
                // entryrcvorg_id.
                entry.put("settleorg", row.get("entrysettleorg_id"));
                entries.add(entry);
            }
            order.put("entries", entries);
            orders.add(order);
        }
        Map<String, Object> params = new HashMap<>();
        // All bills go in one request, so one failed reply fails the whole batch; an empty list
        // still sends a request with an empty bills array.
        params.put("bills", orders);
        return SerializationUtils.toJsonString(EcApiUtil.parseResful(ApiAccessor.invoke("SRM_EAS_PURORDER_save", params)));
    }
}
