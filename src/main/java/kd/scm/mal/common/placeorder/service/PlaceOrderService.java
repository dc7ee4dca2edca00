/*
 * Base for per-platform ordering services: a subclass supplies only its source code through
 * getSource, and the shared helpers turn a multi-supplier order form into a mall order. The form
 * numbers its supplier groups from 1 and suffixes head fields and entry collections with that
 * number, which handleOrderHeadInfo and handleOrderEntryInfo read back into one order head and its
 * entries. checkStatus asks the platform, through MalPlaceOrderUtils, which SKUs cannot be sold.
 * updateMappingRelation saves SKU-to-material links using a SKU-to-goods-id map, and
 * rollBackMalOrder deletes orders whose save succeeded.
 */
package kd.scm.mal.common.placeorder.service;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.ecapi.entity.PriceInfo;
import kd.scm.mal.common.util.MalPlaceOrderUtils;

/**
 * 电商平台下单服务基类：平台来源、SKU 状态校验，以及下单流程共用的商城订单处理
 */
public abstract class PlaceOrderService {
    private static final Log log = LogFactory.getLog(PlaceOrderService.class);

    /**
     * checkStatus and placeOrder key their platform call and message on this value.
     */
    public abstract String getSource();

    /** 有不可售 SKU 时返回 status=false 与 goodsList，全部可售返回 null */
    public Map<String, Object> checkStatus(List<String> productIdList) {
        // The platform interface code is built from this source, so a source with no matching
        // platform constant throws inside checkSkuStates before anything is checked.
        List<String> offList = MalPlaceOrderUtils.checkSkuStates(getSource(), productIdList);
        if (offList.isEmpty()) {
            return null;
        }
        Map<String, Object> result = new HashMap<>(2);
        result.put("status", false);
        result.put("goodsList", offList);
        return result;
    }

    /** 本来源在此没有下单流程：返回 source 与 errMsg */
    public Map<String, Object> placeOrder(int supplierSize, DynamicObject sourceDyo) {
        Map<String, Object> result = new HashMap<>(2);
        // Callers tell this failure by the errMsg key; no billid key is ever put here.
        result.put("source", getSource());
        result.put("errMsg", MessageFormat.format(ResManager.loadKDString("电商来源编码为{0}的商品没有下单流程",
                "PlaceOrderService_0", "scm-mal-common"), getSource()));
        return result;
    }

    /** 下单前预处理下单表单，供子类覆盖；默认不做处理 */
    protected void preHandleDynamicObj(DynamicObject sourceDyo, Map<String, Object> extParam, List<String> skus) {
    }

    /** 下单表单表头及该供应商序号的表头字段写入商城订单 */
    protected void handleOrderHeadInfo(DynamicObject sourceDyo, DynamicObject orderDyo, String source, int supplierIndex) {
        // Status, source, current user and creation time are set fresh; org, receipt, address and
        // invoice org are copied from the form head as they are.
        orderDyo.set("billstatus", "A");
        orderDyo.set("source", source);
        orderDyo.set("org", sourceDyo.get("org"));
        orderDyo.set("person_id", RequestContext.get().getCurrUserId());
        orderDyo.set("createtime", new Date());
        orderDyo.set("receipt", sourceDyo.getString("receipt"));
        orderDyo.set("addressid", sourceDyo.getString("addressid"));
        orderDyo.set("invoiceorg", sourceDyo.get("invoiceorg"));
        // With supplierIndex 2 the order's supplier is read from form field supplier2, its remark
        // from remark2, and likewise for invoicetype and freight.
        for (String field : new String[]{"supplier", "invoicetype", "remark", "freight"}) {
            orderDyo.set(field, sourceDyo.get(field + supplierIndex));
        }
    }

    /** 表单中本来源的每行生成一条商城订单分录 */
    protected void handleOrderEntryInfo(String source, DynamicObject sourceDyo, DynamicObject orderDyo,
                                        Map<String, PriceInfo> priceMap, Map<String, String> skuIdMap, int supplierSize) {
        // Supplier groups run from 1 to supplierSize; a supplierSize of 0 adds no entries.
        for (int index = 1; index <= supplierSize; index++) {
            // The comparison ignores case, and String.valueOf turns a null source into the text
            // null, so a group with no source never matches.
            if (!source.equalsIgnoreCase(String.valueOf(sourceDyo.get("source" + index)))) {
                continue;
            }
            // Rows come from entryentity{index} and their fields carry the same suffix, e.g.
            // goods2 and qty2 for group 2.
            for (DynamicObject row : sourceDyo.getDynamicObjectCollection("entryentity" + index)) {
                String sku = row.getString("goods" + index);
                // Both priceMap and skuIdMap are looked up by the row's SKU string, so they must
                // be keyed by the same SKU values the rows hold.
                PriceInfo priceInfo = priceMap.get(sku);
                // The int quantity is widened to BigDecimal so it can multiply the tax price.
                BigDecimal qty = BigDecimal.valueOf(row.getInt("qty" + index));
                DynamicObject entry = orderDyo.getDynamicObjectCollection("entryentity").addNew();
                entry.set("goods_id", skuIdMap.get(sku));
                entry.set("material", row.get("material" + index));
                entry.set("qty", qty);
                entry.set("taxprice", priceInfo.getTaxPrice());
                entry.set("taxrate", priceInfo.getTaxRate());
                // Rounded to 2 places HALF_UP: tax price 12.345 times qty 2 gives 24.690, stored
                // as 24.69; 0.125 times 1 becomes 0.13.
                entry.set("taxamount", priceInfo.getTaxPrice().multiply(qty).setScale(2, RoundingMode.HALF_UP));
            }
        }
    }

    /** 按 SKU-物料、SKU-商品 更新商品物料对应关系 */
    protected void updateMappingRelation(Map<String, Object> materialMappingMap, Map<String, String> skuIdMap) {
        List<DynamicObject> mappings = new ArrayList<>();
        for (Map.Entry<String, Object> entry : materialMappingMap.entrySet()) {
            String goodsId = skuIdMap.get(entry.getKey());
            // A SKU with no goods id or a null material is skipped rather than failing.
            if (goodsId == null || entry.getValue() == null) {
                continue;
            }
            // One load per SKU; the first existing mapping for that goods is reused and updated,
            // otherwise a new mal_goodsmaterial record is created.
            DynamicObject[] found = BusinessDataServiceHelper.load("mal_goodsmaterial", "id,goods,material",
                    new QFilter[]{new QFilter("goods", "=", Long.valueOf(goodsId))});
            DynamicObject mapping = found.length > 0 ? found[0]
                    : BusinessDataServiceHelper.newDynamicObject("mal_goodsmaterial");
            mapping.set("goods_id", goodsId);
            mapping.set("material", entry.getValue());
            mappings.add(mapping);
        }
        // Nothing is saved when every entry was skipped or the input map was empty.
        if (!mappings.isEmpty()) {
            SaveServiceHelper.save(mappings.toArray(new DynamicObject[0]));
        }
    }

    /** 删除已保存的商城订单 */
    protected void rollBackMalOrder(OperationResult saveResult) {
        // A null result or one with no successful ids deletes nothing; only ids the save reported
        // as successful are removed.
        if (saveResult != null && !saveResult.getSuccessPkIds().isEmpty()) {
            DeleteServiceHelper.delete(BusinessDataServiceHelper.newDynamicObject("mal_order").getDataEntityType(),
                    saveResult.getSuccessPkIds().toArray());
        }
    }

    protected void rollBackMalOrder(OperationResult saveResult, KDBizException e) {
        // Logs the exception message before deleting the saved orders.
        log.error("商城订单回滚：" + e.getMessage());
        rollBackMalOrder(saveResult);
    }
}
