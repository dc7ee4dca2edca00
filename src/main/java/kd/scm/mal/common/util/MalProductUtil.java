/*
 * Small helpers over the product pool and the shopping cart: a direct query of pmm_prodpool with
 * the caller's filters and fields, and deletion of the current user's cart rows for given SKUs.
 */
package kd.scm.mal.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

/**
 * 商品池与购物车
 */
public class MalProductUtil {
    /**
     * 查询商品池（pmm_prodpool）
     * @param isCache 是否取缓存；商品池总是即时查询
     */
    public static List<DynamicObject> getProdPools(QFilter[] filters, String selectFields, boolean isCache) {
        return QueryServiceHelper.query("pmm_prodpool", selectFields, filters);
    }

    /** 删除当前用户购物车中这些 SKU 的商品 */
    public static void deleteCartProds4Jd(List<String> skus) {
        List<Object> ids = new ArrayList<>();
        // Rows match only when they belong to the current user and their goods number is in the
        // list, so other users' carts stay untouched.
        for (DynamicObject cart : QueryServiceHelper.query("mal_shopcartbill", "id", new QFilter[]{
                new QFilter("person", "=", RequestContext.get().getCurrUserId()), new QFilter("goods.number", "in", skus)})) {
            ids.add(cart.getPkValue());
        }
        // The delete runs only when something matched, so an empty or unknown SKU list deletes
        // nothing.
        if (!ids.isEmpty()) {
            DeleteServiceHelper.delete(BusinessDataServiceHelper.newDynamicObject("mal_shopcartbill").getDataEntityType(),
                    ids.toArray());
        }
    }
}
