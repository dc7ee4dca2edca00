/*
 * Connects ordering to the e-commerce platforms and the mall's goods data. Every platform call
 * goes through callPlatform, which builds the interface code from SRM_, the name of the
 * EcPlatformEnum constant whose value equals the source, and an API suffix, then sends the SKUs
 * with any extra parameters and parses the reply. checkSkuStates and getMalGoodsPrice turn replies
 * into an unsellable list and a price map, getMalGoods ensures each SKU has a mal_goods record,
 * and the order lookups derive their entity name from the same platform name.
 */
package kd.scm.mal.common.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.ecapi.entity.PriceInfo;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.helper.apiconnector.api.ApiAccessor;
import kd.scm.common.helper.apiconnector.api.util.EcApiUtil;
import kd.scm.common.helper.apiconnector.api.util.Parser;

/**
 * 电商平台下单工具：SKU 状态、商城商品、平台价格、平台订单
 */
public class MalPlaceOrderUtils {

    /** 平台接口编码中的平台名，如 8 -> XFS */
    private static String platformName(String source) {
        // Linear scan of the enum constants; the constant name minus its ECPLATFORM_ prefix is
        // returned, so ECPLATFORM_SUNING yields SUNING.
        for (EcPlatformEnum platform : EcPlatformEnum.values()) {
            if (platform.getVal().equals(source)) {
                return platform.name().substring("ECPLATFORM_".length());
            }
        }
        // A source matching no constant fails here, before any platform call or query runs.
        throw new KDBizException("unknown e-commerce source " + source);
    }

    private static Object callPlatform(String source, String api, List<String> skus, Map<String, Object> extParam) {
        // A fresh map is filled so extParam itself is never modified; skus is put afterwards, so
        // an extParam key named skus is overwritten.
        Map<String, Object> params = new HashMap<>();
        if (extParam != null) {
            params.putAll(extParam);
        }
        params.put("skus", skus);
        // For a source matching ECPLATFORM_JD and api _GOODS_getPrice the interface code is
        // SRM_JD_GOODS_getPrice.
        return EcApiUtil.parseResful(ApiAccessor.invoke("SRM_" + platformName(source) + api, params));
    }

    /** 平台报告为不可售的 SKU */
    public static List<String> checkSkuStates(String source, List<String> skus) {
        List<String> offList = new ArrayList<>();
        // The reply is cast to a list of maps holding state and skuId; only state 1 counts as
        // sellable, and any other value, including a missing one that String.valueOf renders as
        // null, adds the SKU to offList.
        for (Object state : (List<?>) callPlatform(source, "_GOODS_getSkuState", skus, null)) {
            Map<?, ?> skuState = (Map<?, ?>) state;
            if (!"1".equals(String.valueOf(skuState.get("state")))) {
                offList.add(String.valueOf(skuState.get("skuId")));
            }
        }
        return offList;
    }

    /** 查找或保存各 SKU 的商城商品，返回 SKU -> 商品 id */
    public static Map<String, String> getMalGoods(List<String> skus, Map<String, String> nameMap,
                                                  Map<String, String> imgMap, String source) {
        Map<String, String> skuIdMap = new HashMap<>();
        // One query finds existing goods of this source by number; goods with the same number
        // under another source are not matched and get a new record.
        for (DynamicObject goods : QueryServiceHelper.query("mal_goods", "id,number", new QFilter[]{
                new QFilter("number", "in", skus), new QFilter("source", "=", source)})) {
            skuIdMap.put(goods.getString("number"), goods.getString("id"));
        }
        List<DynamicObject> newGoods = new ArrayList<>();
        // LinkedHashSet drops repeated SKUs while keeping their order, so a SKU listed twice
        // creates one goods record.
        for (String sku : new LinkedHashSet<>(skus)) {
            if (!skuIdMap.containsKey(sku)) {
                DynamicObject goods = BusinessDataServiceHelper.newDynamicObject("mal_goods");
                goods.set("number", sku);
                // A SKU absent from nameMap or imgMap is saved with a null name or thumbnail.
                goods.set("name", nameMap.get(sku));
                goods.set("thumbnail", imgMap.get(sku));
                goods.set("source", source);
                newGoods.add(goods);
            }
        }
        SaveServiceHelper.save(newGoods.toArray(new DynamicObject[0]));
        // Keys are read from the saved objects, so the returned map covers both existing and newly
        // created goods.
        newGoods.forEach(goods -> skuIdMap.put(goods.getString("number"), goods.getPkValue().toString()));
        return skuIdMap;
    }

    /** 平台价格，结果按来源，再按 SKU -> PriceInfo */
    public static Map<String, Object> getMalGoodsPrice(String source, List<String> skus, Map<String, Object> extParam) {
        Map<String, PriceInfo> priceMap = new HashMap<>();
        ((Map<?, ?>) callPlatform(source, "_GOODS_getPrice", skus, extParam)).forEach((sku, value) -> {
            Map<?, ?> quote = (Map<?, ?>) value;
            PriceInfo priceInfo = new PriceInfo();
            priceInfo.setPrice(Parser.toBigDecimal(quote.get("price")));
            priceInfo.setTaxPrice(Parser.toBigDecimal(quote.get("taxprice")));
            priceInfo.setTax(Parser.toBigDecimal(quote.get("tax")));
            priceInfo.setTaxRate(Parser.toBigDecimal(quote.get("taxrate")));
            priceMap.put(sku.toString(), priceInfo);
        });
        Map<String, Object> result = new HashMap<>(2);
        // Prices are nested under the source key, so callers first get(source) and then cast the
        // value to a SKU-to-PriceInfo map.
        result.put(source, priceMap);
        return result;
    }

    /** 平台订单单据（pbd_order_平台）的主键，无则 null */
    public static Object getParentOrderPkId(String orderId, String source) {
        // Looks up the order by its platform order id and returns only its key.
        DynamicObject order = QueryServiceHelper.queryOne(orderEntity(source), "id",
                new QFilter[]{new QFilter("orderid", "=", orderId)});
        return order == null ? null : order.getPkValue();
    }

    /**
     * Loads the full platform order from the cache by key, using the same entity naming as
     * getParentOrderPkId.
     */
    public static DynamicObject getOrderDyn(String pk, String source) {
        return BusinessDataServiceHelper.loadSingleFromCache(pk, orderEntity(source));
    }

    private static String orderEntity(String source) {
        // The platform name is lowercased, so ECPLATFORM_JD gives entity pbd_order_jd.
        return "pbd_order_" + platformName(source).toLowerCase();
    }
}
