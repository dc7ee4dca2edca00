/*
 * Places a mall order for the rows of a multi-supplier order form whose source column matches the
 * XFS platform value. placeOrder gathers per-SKU names, images, quantities and material ids from
 * the numbered entry collections. It then saves the goods, fetches prices, and builds and saves a
 * mal_order. Next it calls the remote pre-order API through createXfsOrder and records the
 * returned order as a pbd_order_xfs document. Finally it writes that order's ids, state and prices
 * back into the saved mal_order, then submits it and audits it when required. The helpers share
 * the SKU-keyed maps built in placeOrder, and any exception ends in errMsg plus a rollback of the
 * saved order.
 */
package kd.scm.mal.common.placeorder.service;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.ecapi.entity.PriceInfo;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.ecapi.util.AddressUtil;
import kd.scm.common.ecapi.util.EmalStatusUtil;
import kd.scm.common.enums.PurEcInvoiceEnum;
import kd.scm.common.helper.apiconnector.api.ApiAccessor;
import kd.scm.common.helper.apiconnector.api.util.EcApiUtil;
import kd.scm.common.helper.apiconnector.api.util.Parser;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.ExceptionUtil;
import kd.scm.common.util.MalOrderUtil;
import kd.scm.common.util.cal.Cal4DynamicObj;
import kd.scm.mal.common.constant.MalPlaceOrderConstant;
import kd.scm.mal.common.enums.MalBizflowParamEnum;
import kd.scm.mal.common.util.MalJdProductUtil;
import kd.scm.mal.common.util.MalPlaceOrderUtils;
import kd.scm.mal.common.util.MalProductUtil;

/**
 * 新版商城鑫方盛下单服务
 *
 */
@Deprecated
public class XfsPlaceOrderService extends PlaceOrderService {

    private static final Log log = LogFactory.getLog(XfsPlaceOrderService.class);

    @Override
    public String getSource() {
        // This value is the key for the price lookup, the source-column comparison and every util
        // call that takes a source argument.
        return EcPlatformEnum.ECPLATFORM_XFS.getVal();
    }

    @Override
    public Map<String, Object> checkStatus(List<String> productIdList) {
        // A non-empty list from checkSkuStates means at least one SKU failed the check; a null
        // return tells the caller that every SKU passed.
        List<String> offList = MalPlaceOrderUtils.checkSkuStates(getSource(),productIdList);
        if(offList.size() > 0){
            Map<String,Object> result = new HashMap<>(2);
            result.put("status", false);
            result.put("goodsList", offList);
            return result;
        }
        return null;
    }

    @Override
    public Map<String, Object> placeOrder(int supplierSize, DynamicObject sourceDyo) {
        // The map returned to the caller. It always holds source, plus saveResult once the save
        // ran, billid and billno on success, or errMsg after any exception.
        Map<String, Object> resultMsg = new HashMap<>(4);
        resultMsg.put("source", getSource());

        // 商城物料与ERP物料映射Map
        Map<String, Object> materialMappingMap = new LinkedHashMap<>();
        // 新建商城订单动态对象
        DynamicObject orderDyo = BusinessDataServiceHelper.newDynamicObject("mal_order");
        // 用于向第三方获取商品的SKU列表
        List<String> skusList = new ArrayList<>();
        // nameMap, imgMap and qtyMap are keyed by SKU, so a SKU repeated across rows keeps only
        // the last row's value, while skusList keeps every occurrence.
        Map<String, String> nameMap = new HashMap<>();
        Map<String, String> imgMap = new HashMap<>();

        Map<String, Integer> qtyMap = new HashMap<>();
        // Stays 0 when no supplier column matches. Otherwise it ends as the last matching index
        // and is used to read that supplier's header fields, such as totalgoodsamt2 when the index
        // is 2.
        int xfsSupplierIndex = 0;
        // Supplier columns are numbered from 1 to supplierSize, and each field name carries that
        // number as a suffix, for example source1, entryentity1 and goods1.
        for (int supplierIndex = 1; supplierIndex <= supplierSize; supplierIndex++) {
            // 只处理鑫方盛商品
            if (!sourceDyo.get("source" + supplierIndex).toString().equalsIgnoreCase(getSource())) {
                continue;
            }
            xfsSupplierIndex = supplierIndex;
            DynamicObjectCollection entryDyoCol = sourceDyo.getDynamicObjectCollection(
                    "entryentity" + supplierIndex);
            for (DynamicObject dyo : entryDyoCol) {
                String sku = dyo.getString("goods" + supplierIndex);
                Object materialId = dyo.get("material" + supplierIndex);
                skusList.add(sku);
                nameMap.put(sku, dyo.getString("goodsname" + supplierIndex));
                imgMap.put(sku, dyo.getString("goodsimg" + supplierIndex));
                qtyMap.put(sku, dyo.getInt("qty" + supplierIndex));
                materialMappingMap.put(sku, materialId);
            }
        }
        // saveResult starts as null so that the catch block still has a value to pass to the
        // rollback when a step before the save throws.
        OperationResult saveResult = null, submitResult;
        try {
            // 保存商城商品信息，返回Sku和商品ID映射
            log.info("@@@@@@@@开始保存鑫方盛商品@@@@@@@@");
            // Returns a map from SKU to the id of the saved mall goods record; the later entry,
            // mapping and write-back steps all look goods up through it.
            Map<String, String> skuIdMap = MalPlaceOrderUtils.getMalGoods(skusList,nameMap,imgMap,getSource());
            log.info("@@@@@@@@保存鑫方盛商品成功@@@@@@@@");
            // 商城商品价格信息Map
            log.info("@@@@@@@@取鑫方盛价格@@@@@@@@");
            // The price helper returns its result keyed by source, so only this platform's
            // SKU-to-PriceInfo map is taken.
            Map<String, PriceInfo> priceMap = (Map<String, PriceInfo>) MalPlaceOrderUtils.getMalGoodsPrice(
                    getSource(), skusList,null).get(getSource());
            log.info("@@@@@@@@取鑫方盛价格成功@@@@@@@@");
            preHandleDynamicObj(sourceDyo,null,skusList);
            // 处理商城订单头信息
            log.info("@@@@@@@@处理商城单头信息@@@@@@@@");
            handleOrderHeadInfo(sourceDyo, orderDyo, getSource(), xfsSupplierIndex);
            log.info("@@@@@@@@处理商城单头信息成功@@@@@@@@");
            log.info("@@@@@@@@处理商城分录信息@@@@@@@@");
            handleOrderEntryInfo(getSource(), sourceDyo, orderDyo, priceMap, skuIdMap, supplierSize);
            log.info("@@@@@@@@处理商城分录信息成功@@@@@@@@");
            // 处理相关价格、金额字段的计算
            log.info("@@@@@@@@处理相关价格金额字段的计算@@@@@@@@");
            // Derives the remaining price and amount fields of each entryentity row from the
            // tax-inclusive amounts before the first save.
            Cal4DynamicObj.calByTaxAmount(orderDyo, "entryentity");
            log.info("@@@@@@@@处理相关价格金额字段的计算成功@@@@@@@@");
            log.info("@@@@@@@@根据商城订单编码规则自动生成单据编码@@@@@@@@");
            OperateOption option = OperateOption.create();
            option.setVariableValue("isStrict", "false");
            // The save must run before createXfsOrder, because the billno read from orderDyo
            // afterwards is sent to the remote API as thirdOrder.
            saveResult = SaveServiceHelper.saveOperate("save", "mal_order",
                    new DynamicObject[]{orderDyo}, option);
            resultMsg.put("saveResult", saveResult);

            log.info("@@@@@@@@开始根据参数更新商品物料对应关系表信息@@@@@@@@");
            updateMappingRelation(materialMappingMap,skuIdMap);
            log.info("@@@@@@@@根据参数更新商品物料对应关系表信息完成@@@@@@@@");
            log.info("@@@@@@@@开始生成鑫方盛预占库存单@@@@@@@@");
            // The remote call happens only after the mall order is saved. A failure here therefore
            // reaches the catch block with saveResult set, so the saved order is rolled back.
            Map<String, Object> xfsResultMap = createXfsOrder(sourceDyo, orderDyo.getString("billno"),
                    qtyMap, priceMap, xfsSupplierIndex);
            String orderId = (String) xfsResultMap.get("orderId");
            log.info("@@@@@@@@生成鑫方盛预占库存单完成@@@@@@@@");
            log.info("鑫方盛预占库存单ID:" + orderId);
            log.info("@@@@@@@@开始保存鑫方盛单相关信息@@@@@@@@");
            saveXfsParentOrder(xfsSupplierIndex, sourceDyo, skuIdMap, priceMap, qtyMap, xfsResultMap);
            log.info("@@@@@@@@保存鑫方盛单相关信息完成@@@@@@@@");
            log.info("@@@@@@@@开始更新商城订单信息@@@@@@@@");
            // Runs after saveXfsParentOrder because it looks up the pbd_order_xfs record just
            // saved for this remote order id.
            writeBack2OrderInfo(orderId, orderDyo.getString("billno"), priceMap, skuIdMap);
            log.info("@@@@@@@@更新商城订单信息完成@@@@@@@@");
            log.info("@@@鑫方盛下单动态对象" + orderDyo);
            // 提交商城订单
            submitResult = OperationServiceHelper.executeOperate("submit",
                    "mal_order",
                    saveResult.getSuccessPkIds().toArray(new Object[0]), option);
            // A failed submit is turned into a KDBizException, so the catch block uses the
            // rollback overload that also receives the exception.
            if (!submitResult.isSuccess()) {
                log.error("@@@提交商城订单异常-->"
                        + ExceptionUtil.getErrorInfoDetails(submitResult.getAllErrorOrValidateInfo()));
                String msg = ResManager.loadKDString("单据提交失败,原因：",
                        "XfsPlaceOrderService_0", "scm-mal-common");
                throw new KDBizException(new ErrorCode("Submit Bill fail",
                        msg + submitResult.getMessage() + " " + ExceptionUtil
                                .getErrorInfoDetails(submitResult.getAllErrorOrValidateInfo())));
            }
            // 返回商城订单id
            resultMsg.put("billid", submitResult.getSuccessPkIds().toArray(new Long[0])[0]);
            // billid is read from the submit result's primary keys as a Long array, so those keys
            // must be Long values.
            resultMsg.put("billno", orderDyo.getString("billno"));
            /** 是否审核  **/
            log.info("@@@@@@@@开始根据参数执行商城订单审核@@@@@@@@");
            String bizflow = MalOrderUtil.getBizFlowParam();
            // Auditing runs only when the business-flow parameter equals the purchase-order or
            // purchase-request value, compared case-insensitively; for any other value the order
            // stays submitted.
            if(StringUtils.equalsIgnoreCase(bizflow, MalBizflowParamEnum.ERP_PURORDER.getVal())
                    || StringUtils.equalsIgnoreCase(bizflow, MalBizflowParamEnum.ERP_PURREQUEST.getVal())) {
                OperationResult auditResult = OperationServiceHelper.executeOperate("audit",
                        "mal_order",
                        submitResult.getSuccessPkIds().toArray(new Object[0]), option);
                if (!auditResult.isSuccess()) {
                    log.error("@@@kd.scm.mal.formplugin.util.MalMakeOrderHelper.makeOrder4Jd,审核商城订单失败,-->"
                            + ExceptionUtil.getErrorInfoDetails(auditResult.getAllErrorOrValidateInfo()));
                    String msg = ResManager.loadKDString("商城订单审核失败,原因：",
                            "XfsPlaceOrderService_2", "scm-mal-common");
                    throw new KDBizException(new ErrorCode("Audit Bill fail",
                            msg + auditResult.getMessage() + " " + ExceptionUtil
                                    .getErrorInfoDetails(auditResult.getAllErrorOrValidateInfo())));
                }
            }
                log.info("@@@@@@@@根据参数执行商城订单审核成功@@@@@@@@");
                // 从购物车下单时删除购物车里面的记录
                if((boolean)sourceDyo.get("fromcart")) {
                    // Cart records are deleted for every SKU in skusList, but only when the form
                    // says the order came from the cart.
                    log.info("@@@@@@@@开始删除购物车里面的记录@@@@@@@@");
                    MalProductUtil.deleteCartProds4Jd(skusList);
                    log.info("@@@@@@@@删除购物车里面的记录完成@@@@@@@@");
                }
            }
        catch (Exception e) {
            resultMsg.put("errMsg", e.getMessage());
            log.error("@@@XfsPlaceOrderService.placeOrder商城下单异常，异常原因："
                    + ExceptionUtil.getStackTrace(e));
            // A KDBizException is handed to the rollback together with the exception. Any other
            // exception, including the KDException thrown for a bad address, uses the
            // single-argument overload.
            if (e instanceof KDBizException) {
                rollBackMalOrder(saveResult, (KDBizException) e);
            } else {
                rollBackMalOrder(saveResult);
            }
        }
        return resultMsg;
    }

    /**
     * 生成鑫方盛预占库存单
     *
     * @param sourceDyo
     * @param orderBillNo
     * @param qtyMap
     * @param priceMap
     * @param xfsSupplierIndex
     * @return
     */
    protected Map<String, Object> createXfsOrder(DynamicObject sourceDyo, String orderBillNo,
                                                 Map<String, Integer> qtyMap, Map<String, PriceInfo> priceMap, int xfsSupplierIndex) {
        Map<String, Object> result = new HashMap<>();
        StringBuilder logString = new StringBuilder();
        logString.append(ResManager.loadKDString("生成鑫方盛预占库存单接口参数",
                "XfsPlaceOrderService_4", "scm-mal-common"));
        // Request body for the remote pre-order call. projectId is always sent empty, and
        // thirdOrder links the remote order to the mall bill number.
        Map<String, Object> params = new HashMap<>(32);
        logString.append("projectId:").append(" ").append("\n");
        params.put("projectId", "");
        params.put("thirdOrder", orderBillNo);
        logString.append("thirdOrder:").append(orderBillNo).append("\n");
        List<Map<String, Object>> skuInfos = new ArrayList<>(qtyMap.size());
        Map<String, Object> skuInfo;
        // Builds one sku entry per distinct SKU in qtyMap. priceMap must hold a PriceInfo for each
        // such SKU, otherwise getTaxPrice throws and the whole order is rolled back.
        for (Map.Entry<String, Integer> skuEntry : qtyMap.entrySet()) {
            skuInfo = new HashMap<>();
            skuInfo.put("skuNo", skuEntry.getKey());
            skuInfo.put("buyNum", skuEntry.getValue());
            // Rounded half-up, so a tax price of 12.345 is sent as 12.35.
            skuInfo.put("settlePrice", priceMap.get(skuEntry.getKey()).getTaxPrice().setScale(2, RoundingMode.HALF_UP));
            skuInfos.add(skuInfo);
        }
        // The amount and service fee come from the supplier's own header totals on the form, not
        // from the per-SKU prices, and are rounded half-up to two decimals.
        params.put("amount", sourceDyo.getBigDecimal("totalgoodsamt" + xfsSupplierIndex).setScale(2, RoundingMode.HALF_UP));
        params.put("servFee", sourceDyo.getBigDecimal("freight" + xfsSupplierIndex).setScale(2, RoundingMode.HALF_UP));
        params.put("sku", skuInfos);
        logString.append("sku:").append(SerializationUtils.toJsonString(skuInfos)).append("\n");
        // 收货信息沿用京东的取法
        Map<String, String> recieptMap = MalJdProductUtil.getRecieptInfo(sourceDyo.getString("receipt"));
        params.put("receiverName", recieptMap.get("receiptname"));
        params.put("receiverCompany", sourceDyo.getString("invoiceorg.ffirmname.zh_CN"));
        String addressId = sourceDyo.getString("addressid");
        // addressid must parse as a long. The lookup returns the platform's region codes, and at
        // least three levels are needed to fill province, city and county.
        String[] addr = AddressUtil.getNumberArr(Long.valueOf(addressId), getSource());
        if (null != addr && addr.length >= 3) {
            int size = addr.length;
            params.put("provinceId", addr[MalPlaceOrderConstant.PROVINCE_INDEX]);
            params.put("cityId", addr[MalPlaceOrderConstant.CITY_INDEX]);
            params.put("countyId", addr[MalPlaceOrderConstant.COUNTY_INDEX]);
            // With exactly three levels, for example province, city and county only, townId is
            // sent as the string 0.
            if (size > 3) {
                // 地址包含第四级时传入，否则传0
                params.put("townId", addr[MalPlaceOrderConstant.TOWN_INDEX]);
            } else {
                params.put("townId", "0");
            }
            params.put("address", recieptMap.get("receiptAddr"));
            params.put("chnCustomerName", sourceDyo.getString("invoiceorg.ffirmname.zh_CN"));
            params.put("mobile", recieptMap.get("receiptphone"));
            params.put("remark", sourceDyo.getString("remark" + xfsSupplierIndex));
            log.info(logString.toString());
            // The response must contain orderNo; if it is missing, toString throws and the order
            // is rolled back.
            Map<String, Object> data = (Map<String, Object>) EcApiUtil
                    .parseResful(ApiAccessor.invoke("SRM_XFS_ORDER_submitPreOrder", params));
            log.info("调用生成鑫方盛预占库存单接口返回信息：" + data);

            String orderId = data.get("orderNo").toString();

            // orderId, resultMap and sku are the keys that placeOrder and setXfsOrderHeadInfo read
            // back from this result.
            result.put("orderId", orderId);
            result.put("resultMap", data);
            result.put("sku", skuInfos);
        } else {
            log.error("新版商城获取鑫方盛下单地址失败, 商城地址 = " + addressId
                    + "鑫方盛地址 = " + Arrays.toString(addr));
            throw new KDException(new ErrorCode("get XFS address error",
                    ResManager.loadKDString("获取鑫方盛下单地址失败", "XfsPlaceOrderService_3", "scm-mal-common")));
        }
        return result;
    }

    /**
     * 更新商城订单信息
     *
     * @param orderId
     * @param billNo
     * @param priceMap
     * @param skuIdMap
     */
    private void writeBack2OrderInfo(String orderId, String billNo, Map<String, PriceInfo> priceMap,
                                     Map<String, String> skuIdMap) {
        // Inverts SKU-to-goods-id into goods-id-to-SKU so mall order rows, which store goods ids,
        // can find their PriceInfo. The capacity of size/0.75 avoids a resize while filling.
        Map<String, String> idSkuMap = new HashMap<>((int) (skuIdMap.size() / 0.75));
        for (Map.Entry<String, String> entry : skuIdMap.entrySet()) {
            idSkuMap.put(entry.getValue(), entry.getKey());
        }
        QFilter filter = new QFilter("billno", "=", billNo);
        String head = DynamicObjectUtil.getSelectfields("mal_order", false);
        String entry = DynamicObjectUtil.getEntrySelectfields("",
                "mal_order", "entryentity", false);
        String selectFields = head + "," + entry;
        // Reloads the saved mall order by billno with both head and entry fields, and expects at
        // least one match.
        DynamicObject[] dyo = BusinessDataServiceHelper
                .load("mal_order", selectFields, new QFilter[]{filter});
        dyo[0].set("jdorderid", orderId);
        // Finds the pbd_order_xfs record saved for this remote order id and links it on the
        // header. The order status is derived from that record's state.
        String xfsParentOrderPkId = MalPlaceOrderUtils.getParentOrderPkId(orderId,getSource()).toString();
        DynamicObject xfsOrderDyn = MalPlaceOrderUtils.getOrderDyn(xfsParentOrderPkId,getSource());
        dyo[0].set("ecorderid_id", xfsParentOrderPkId);
        dyo[0].set("ecorderid", xfsOrderDyn);
        dyo[0].set("orderstatus", EmalStatusUtil.getNumber(xfsOrderDyn.get("state").toString(), "1",getSource()));
        PriceInfo priceInfo;
        for (DynamicObject temp : dyo[0].getDynamicObjectCollection("entryentity")) {
            String goodsId = temp.getString("goods.id");
            String goodsIdSku = idSkuMap.get(goodsId);
            // Only rows whose goods id maps back to a SKU get the fetched tax price, rate and
            // parent order reference; other rows keep their values.
            if (goodsIdSku != null) {
                priceInfo = priceMap.get(goodsIdSku);
                temp.set("taxprice", priceInfo.getTaxPrice());
                temp.set("taxrate", priceInfo.getTaxRate());
                temp.set("order_id", xfsParentOrderPkId);
                temp.set("order", xfsOrderDyn);
            }
        }
        // Recalculates the amounts from the new prices before saving, so the totals stay
        // consistent with the overwritten unit prices.
        Cal4DynamicObj.reCalBill(dyo[0], "entryentity");
        SaveServiceHelper.save(dyo);
    }

    /**
     * 保存鑫方盛单相关信息
     * 1、设置鑫方盛主单信息
     * 2、设置鑫方盛分录信息
     *
     * @param xfsSupplierIndex
     * @param sourceDyo
     * @param skuIdMap
     * @param priceMap
     * @param qtyMap
     * @param result
     */
    private void saveXfsParentOrder(int xfsSupplierIndex, DynamicObject sourceDyo, Map<String, String> skuIdMap,
                                    Map<String, PriceInfo> priceMap, Map<String, Integer> qtyMap, Map<String, Object> result) {
        // Builds and saves the local record of the remote order. Header totals come from
        // getAmountParam, and each SKU in qtyMap becomes one entry.
        DynamicObject xfsOrder = BusinessDataServiceHelper
                .newDynamicObject("pbd_order_xfs");
        Map<String,BigDecimal> amountParamMap = getAmountParam(priceMap,qtyMap);
        setXfsOrderHeadInfo(sourceDyo, xfsSupplierIndex, xfsOrder, result,amountParamMap);
        setXfsOrderEntryInfo(xfsOrder, skuIdMap, priceMap, qtyMap);
        SaveServiceHelper.save(new DynamicObject[]{xfsOrder});
    }

    /**
     * 设置鑫方盛单主单信息
     *
     * @param sourceDyo
     * @param xfsSupplierIndex
     * @param xfsOrder
     * @param result
     * @param amountParamMap
     */
    private void setXfsOrderHeadInfo(DynamicObject sourceDyo, int xfsSupplierIndex,
                                     DynamicObject xfsOrder, Map<String, Object> result,Map<String,BigDecimal> amountParamMap) {
        String currency = MalOrderUtil.getDefaultCurrency();
        Date currentDate = new Date();
        String orderId = (String) result.get("orderId");
        Map<String, Object> data = (Map<String, Object>) result.get("resultMap");
        // porderid and orderid both receive the remote order number returned by createXfsOrder.
        xfsOrder.set("porderid", orderId);
        xfsOrder.set("orderid", orderId);
        xfsOrder.set("submitstate", "0");
        xfsOrder.set("orderstate", "1");
        xfsOrder.set("state", "10");
        // Freight is taken from the remote response when present, converted through its string
        // form, and set to zero when absent.
        xfsOrder.set("freight",
                null == data.get("freight") ? BigDecimal.ZERO
                        : new BigDecimal(Parser.toString(data.get("freight"))));
        xfsOrder.set("ordernakedamount",amountParamMap.get("orderNakedPrice"));
        xfsOrder.set("ordertaxamount",amountParamMap.get("orderTaxPrice") );
        xfsOrder.set("orderamount",amountParamMap.get("orderPrice"));
        //设置币别
        if(StringUtils.isNotBlank(currency))
            xfsOrder.set("currency_id", currency);
        else
            xfsOrder.set("currency_id", "1");
        xfsOrder.set("invoicestate",PurEcInvoiceEnum.PREREQUEST.getVal());
        // invoicetype is read with the same supplier-index suffix as the other header fields, and
        // the value must be non-null for toString.
        xfsOrder.set("invoicetype",sourceDyo.get("invoicetype" + xfsSupplierIndex).toString());
        xfsOrder.set("createtime", currentDate);
    }

    /**
     * 按数量和价格信息计算商品各种价格的总计
     * map.put("orderPrice",orderPrice);//总计含税金额
     * map.put("orderNakedPrice",orderNakedPrice);//总计金额
     * map.put("orderTaxPrice",orderTaxPrice);//总计税额
     *
     * @param priceInfoMap 商品价格信息
     * @param qtyMap
     * @return map
     */
    private Map<String, BigDecimal> getAmountParam(Map<String, PriceInfo> priceInfoMap, Map<String, Integer> qtyMap) {
        // For each SKU in qtyMap whose PriceInfo has both a tax price and a price, it adds qty
        // times the tax price to orderPrice and qty times the price to orderNakedPrice.
        // orderTaxPrice is the difference between them. For example, qty 3 at a tax price of 11.30
        // and a price of 10.00 gives 33.90, 30.00 and 3.90.
        Map<String, BigDecimal> resMap = new HashMap<>(2*4);
        BigDecimal totalTaxAmount = BigDecimal.ZERO;
        BigDecimal totalAmount = BigDecimal.ZERO;
        BigDecimal totalTax=BigDecimal.ZERO;
        for (Map.Entry<String,Integer> entry : qtyMap.entrySet()) {
            String sku=entry.getKey();
            // SKUs without a complete price are skipped rather than failing, so an empty or
            // unpriced qtyMap yields three zeros.
            if(null!=priceInfoMap.get(sku)&&null!=priceInfoMap.get(sku).getTaxPrice()&&null!=priceInfoMap.get(sku).getPrice()){
                totalTaxAmount = totalTaxAmount.add(Parser.toBigDecimal(entry.getValue()).multiply(priceInfoMap.get(sku).getTaxPrice()));
                totalAmount = totalAmount.add(Parser.toBigDecimal(entry.getValue()).multiply(priceInfoMap.get(sku).getPrice()));
            }
        }
        totalTax=totalTaxAmount.subtract(totalAmount);
        resMap.put("orderPrice", totalTaxAmount);
        resMap.put("orderNakedPrice", totalAmount);
        resMap.put("orderTaxPrice", totalTax);
        return resMap;
    }

    /**
     * 设置鑫方盛单分录信息
     *
     * @param xfsOrder
     * @param skuIdMap
     * @param priceMap
     * @param qtyMap
     */
    private static void setXfsOrderEntryInfo(DynamicObject xfsOrder, Map<String, String> skuIdMap,
                                             Map<String, PriceInfo> priceMap, Map<String, Integer> qtyMap) {
        DynamicObjectCollection entryDyoCol = xfsOrder
                .getDynamicObjectCollection("entryentity");
        DynamicObject entryDyo;
        PriceInfo priceInfo;
        // One entry is added for each distinct SKU in qtyMap. goods is the saved goods id from
        // skuIdMap, or null when the SKU has none.
        for (Map.Entry<String, Integer> skuMap : qtyMap.entrySet()) {
            entryDyo = entryDyoCol.addNew();
            String sku = skuMap.getKey();
            entryDyo.set("goods", skuIdMap.get(sku));
            entryDyo.set("qty", skuMap.getValue());
            priceInfo = priceMap.get(sku);
            // The price fields are written only when a PriceInfo exists, and each null component
            // becomes zero. price is the unit tax price; the amounts are unit values times qty.
            if (null != priceInfo) {
                entryDyo.set("price", priceInfo.getTaxPrice() == null ? BigDecimal.ZERO : priceInfo.getTaxPrice());
                entryDyo.set("nakedamount", priceInfo.getPrice() == null ? BigDecimal.ZERO : priceInfo.getPrice().multiply(BigDecimal.valueOf(skuMap.getValue())));
                entryDyo.set("taxamount", priceInfo.getTax() == null ? BigDecimal.ZERO : priceInfo.getTax().multiply(BigDecimal.valueOf(skuMap.getValue())));
                entryDyo.set("taxrate", priceInfo.getTaxRate() == null ? BigDecimal.ZERO : priceInfo.getTaxRate());
            }
        }
    }

}
