/*
 * Helpers for pushing bills: collect the distinct supplier ids of bills, map those ids to their
 * business partners through one bd_supplier query, and seed a bill's center balance from its total
 * tax amount.
 */
package kd.scm.mal.common.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 商城业务流程：供应商、业务伙伴、中心余额
 */
public class MalBizFowUtil {
    public static Set<Long> getSupplierIdSet(List<DynamicObject> bills) {
        Set<Long> supplierIds = new HashSet<>();
        for (DynamicObject bill : bills) {
            // A supplier id of 0 is skipped, and the set drops repeats, so three bills of supplier
            // 5 add one id.
            long supplierId = bill.getLong("supplier.id");
            if (supplierId != 0L) {
                supplierIds.add(supplierId);
            }
        }
        return supplierIds;
    }

    /** 供应商 id -> 其业务伙伴 id（供应商资料 bd_supplier.bizpartner） */
    public static Map<Long, Object> getBizPartner(Set<Long> supplierIds) {
        Map<Long, Object> bizPartners = new HashMap<>();
        // All ids go into a single in-filter query; an empty id set is still queried.
        for (DynamicObject supplier : QueryServiceHelper.query("bd_supplier", "id,bizpartner",
                new QFilter[]{new QFilter("id", "in", supplierIds)})) {
            // Suppliers with no business partner (id 0) get no key, so callers must expect a
            // missing entry for them.
            if (supplier.getLong("bizpartner") != 0L) {
                bizPartners.put(supplier.getLong("id"), supplier.getLong("bizpartner"));
            }
        }
        return bizPartners;
    }

    /** 中心余额：单据尚未结算的价税合计，即表头价税合计 */
    public static void setCenterBalance(DynamicObject bill) {
        bill.set("centerbalance", bill.getBigDecimal("totaltaxamount"));
    }
}
