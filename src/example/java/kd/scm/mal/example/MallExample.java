/*
 * The host's part of the start: sets the request context's user and org, loads the seed data into
 * the host stand-in, starts the platform stand-in server, then calls each job and prints what came
 * back. Its static helpers build what the host would hand in (an order form, a target purchase order).
 */
package kd.scm.mal.example;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.mal.common.addcart.impl.MalSelfAddToCart;
import kd.scm.mal.common.aftersale.AfterSaleFactory;
import kd.scm.mal.common.ecmessage.msg.zkh.ZkhProdPriceMessageHandler;
import kd.scm.mal.common.placeorder.PlaceOrderFactory;
import kd.scm.mal.common.placeorder.service.XfsPlaceOrderService;
import kd.scm.mal.common.service.AsyncConfirmOrderServiceFactory;
import kd.scm.mal.common.service.impl.AsyncPushEasOrderServiceImpl;
import platformstub.PlatformStandInServer;

public class MallExample {

    public static void main(String[] args) throws Exception {
        // MalAddToCartHelper filters cart rows by this user id and stamps it as person on new
        // rows, so it must be set before any cart call.
        RequestContext.get().setCurrUserId(1L);
        // Org 100 is also the org that orderForm and purOrderFrom put on the bills they build.
        RequestContext.get().setOrgId(100L);
        MemoryStore.load();
        PlatformStandInServer platform = PlatformStandInServer.start();
        try {
            MalSelfAddToCart cart = new MalSelfAddToCart();
            // The MalAddToCartService overload taking a goods key and a quantity.
            print("addCart(901, 3)", cart.addCart(901L, BigDecimal.valueOf(3)));
            // The same goods key again, so the cart-row query below shows how a second add affects
            // the first add's row.
            print("addCart(901) again", cart.addCart(901L));
            print("addCart(902), pool of the current org", cart.addCart(902L));
            print("addCart(903), no on-sale pool", cart.addCart(903L));
            // Source code "8" is ECPLATFORM_XFS in EcPlatformEnum.
            print("addCart(XFS-1001, 8)", cart.addCart("XFS-1001", "8"));
            // An unknown number under the same source, to show the boolean returned on that path.
            print("addCart(NOPE, 8)", cart.addCart("NOPE", "8"));
            // No filter, so every cart row is listed with its goods number, org, quantity and
            // amount.
            print("cart rows", QueryServiceHelper.query("mal_shopcartbill", "id,goods.number,org,qty,amount", null));

            // Codes "2" and "8" are ECPLATFORM_JD and ECPLATFORM_XFS; only the simple name of each
            // returned class is printed.
            print("after-sale 2 / 8", AfterSaleFactory.getAfterSaleServiceBySource("2").getClass().getSimpleName()
                    + " / " + AfterSaleFactory.getAfterSaleServiceBySource("8").getClass().getSimpleName());
            // "10" is outside the codes EcPlatformEnum defines, which run from "1" to "9"; the
            // catch prints the message of the RuntimeException thrown.
            try {
                AfterSaleFactory.getAfterSaleServiceBySource("10");
            } catch (RuntimeException e) {
                print("after-sale 10", e.getMessage());
            }

            // Type "2" is ZkhMsgTypeEnum.PROD_PRICE, and message() saves each row first so it has
            // a primary key.
            DynamicObject[] prices = {message("2", "ZKH-1"), message("2", "ZKH-7")};
            print("price messages", new ZkhProdPriceMessageHandler().doExcute(prices) + " " + platform.startedFlows());
            // Type "1" is not PROD_PRICE, so getKeyList would take nothing from this message.
            DynamicObject[] others = {message("1", "ZKH-1")};
            // Reads the message back by primary key to show whether its retrytimes moved from the
            // 0 set in message().
            print("other messages", new ZkhProdPriceMessageHandler().doExcute(others)
                    + " retrytimes=" + MemoryStore.find("mal_ecmessage", others[0].getPkValue()).get("retrytimes"));

            // The cast holds only while the factory returns an XfsPlaceOrderService for "8"; any
            // other class throws ClassCastException.
            XfsPlaceOrderService xfs = (XfsPlaceOrderService) PlaceOrderFactory.getPlaceOrderServiceBySource("8");
            print("place-order service 8", xfs.getClass().getSimpleName());
            print("checkStatus", xfs.checkStatus(List.of("XFS-1001", "XFS-2001")));
            // Two SKUs, so orderForm gives them quantities 2 and 3.
            Map<String, Object> placed = xfs.placeOrder(2, orderForm(1301L, true, "XFS-1001", "XFS-1002"));
            print("placeOrder", placed);
            // The billid in the result map is the key used to fetch the saved mal_order; that
            // object feeds purOrderFrom below.
            DynamicObject malOrder = MemoryStore.find("mal_order", placed.get("billid"));
            print("mal_order", malOrder);
            // A fresh form with one SKU and fromcart false; only the errMsg entry of the result is
            // printed.
            print("off-sale SKU", xfs.placeOrder(2, orderForm(1301L, false, "XFS-2001")).get("errMsg"));

            // Codes "2", "7" and "9" are ECPLATFORM_JD, ECPLATFORM_JDPRO and ECPLATFORM_ZKH.
            print("confirm 2 / 7 / 9", AsyncConfirmOrderServiceFactory.getAsyncConfirmOrderService("2").getClass().getSimpleName()
                    + " / " + AsyncConfirmOrderServiceFactory.getAsyncConfirmOrderService("7").getClass().getSimpleName()
                    + " / " + AsyncConfirmOrderServiceFactory.getAsyncConfirmOrderService("9").getClass().getSimpleName());

            AsyncPushEasOrderServiceImpl push = new AsyncPushEasOrderServiceImpl();
            print("assemblePushBillData", push.assemblePushBillData(placed.get("billid").toString(), "mal_order"));
            // Receiving org 200 on each entry, unlike org 100 on the header.
            List<DynamicObject> purOrders = List.of(purOrderFrom(malOrder, 200L));
            push.handleAfterPushBillData(purOrders);
            // Saving after handleAfterPushBillData stores whatever that step set on the purchase
            // order.
            SaveServiceHelper.save(purOrders.toArray(new DynamicObject[0]));
            print("purchase order", purOrders.get(0));
            // MalOrderUtil.getBizFlowParam queries mal_param on every call, so this value is what
            // it returns from here on.
            setMalParam("bizflow", "B");
            push.doTargetBizOperation("pm_purorder", purOrders, 1L);
            // erpbillnumber and erpbillstatus are listed per mal_order entry; each purchase order
            // entry carries its mal_order entry key in srcentryid.
            print("mal_order entries", QueryServiceHelper.query("mal_order",
                    "billno,entryentity.id,entryentity.erpbillnumber,entryentity.erpbillstatus", null));
        } finally {
            // Runs even when a job above throws, so the server never outlives main.
            platform.stop();
        }
    }

    private static void print(String label, Object result) {
        System.out.println(label + " -> " + result);
    }

    /** A saved ZKH push message of the given type about one SKU. */
    public static DynamicObject message(String type, String sku) {
        DynamicObject message = BusinessDataServiceHelper.newDynamicObject("mal_ecmessage");
        message.set("platform", "9");
        message.set("type", type);
        // The JSON object whose skuId key getKeyList reads.
        message.set("content", "{\"skuId\":\"" + sku + "\"}");
        // Starts at 0 so an increment by addRetryTimes shows as 1.
        message.set("retrytimes", 0);
        SaveServiceHelper.save(new DynamicObject[]{message});
        return message;
    }

    public static void setMalParam(String field, Object value) {
        // Loads only the named field from the first mal_param row; with no row at all, [0] throws
        // ArrayIndexOutOfBoundsException.
        DynamicObject param = BusinessDataServiceHelper.load("mal_param", field, new QFilter[0])[0];
        param.set(field, value);
        SaveServiceHelper.save(new DynamicObject[]{param});
    }

    /** An order form with supplier 1 of the mall's own source and supplier 2 of XFS, quantities 2, 3, ... */
    public static DynamicObject orderForm(long addressId, boolean fromCart, String... xfsSkus) {
        DynamicObject form = BusinessDataServiceHelper.newDynamicObject("mal_orderform");
        form.set("org", 100L);
        form.set("receipt", "1201");
        // The address key is stored as text.
        form.set("addressid", String.valueOf(addressId));
        form.set("invoiceorg", BusinessDataServiceHelper.loadSingleFromCache(100L, "bos_org"));
        form.set("fromcart", fromCart);
        // Supplier 1 is of source "1", ECPLATFORM_SELF, with one fixed row of quantity 1.
        form.set("source1", "1");
        DynamicObject selfRow = form.getDynamicObjectCollection("entryentity1").addNew();
        selfRow.set("goods1", "SELF-001");
        selfRow.set("qty1", 1);
        // Supplier 2 is of source "8", ECPLATFORM_XFS.
        form.set("source2", "8");
        form.set("supplier2", 702L);
        // A fixed total that does not change with the SKUs passed.
        form.set("totalgoodsamt2", new BigDecimal("90.40"));
        form.set("freight2", new BigDecimal("6"));
        form.set("invoicetype2", "1");
        form.set("remark2", "deliver before noon");
        // Quantities rise by one per SKU in argument order, starting at 2.
        int qty = 2;
        for (String sku : xfsSkus) {
            DynamicObject row = form.getDynamicObjectCollection("entryentity2").addNew();
            row.set("goods2", sku);
            row.set("goodsname2", sku + " item");
            row.set("goodsimg2", sku + ".png");
            row.set("qty2", qty++);
            row.set("material2", 501L);
        }
        return form;
    }

    /** A purchase order made from a mall order, received by the given org. */
    public static DynamicObject purOrderFrom(DynamicObject malOrder, long rcvOrgId) {
        DynamicObject purOrder = BusinessDataServiceHelper.newDynamicObject("pm_purorder");
        purOrder.set("org_id", 100L);
        // The supplier carries over from the mall order.
        purOrder.set("supplier_id", malOrder.get("supplier_id"));
        for (DynamicObject source : malOrder.getDynamicObjectCollection("entryentity")) {
            DynamicObject entry = purOrder.getDynamicObjectCollection("materialentry").addNew();
            // Copies the price and amount fields unchanged, reading material from the source's
            // material_id.
            for (String field : new String[]{"material", "qty", "price", "taxprice", "taxrate", "amount", "tax", "taxamount"}) {
                entry.set(field, source.get(field.equals("material") ? "material_id" : field));
            }
            entry.set("entryrcvorg_id", rcvOrgId);
            // Links each new entry to its mal_order entry; SynOrderUtil sends this value as
            // srcentryid.
            entry.set("srcentryid", source.getPkValue());
        }
        return purOrder;
    }
}
