/*
 * Tests XfsPlaceOrderService against the in-memory store. checkStatus is expected to give null
 * when every SKU is on sale, and otherwise a map with status false and only the off-sale SKUs.
 * placeOrder(2, form) gives a map whose errMsg, billid and billno the tests read. The tests then
 * load the saved mal_order, its linked pbd_order_xfs record and the cart rows back from the store.
 * The last test expects no mal_order record at all after two failed calls, so it needs a store
 * that starts with no mall orders.
 */
package kd.scm.mal.common;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;
import static kd.scm.mal.example.MallExample.orderForm;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.mal.common.addcart.impl.MalSelfAddToCart;
import kd.scm.mal.common.placeorder.service.XfsPlaceOrderService;
import kd.scm.mal.example.MallExample;

class XfsPlaceOrderTest extends MallTestCase {
    private final XfsPlaceOrderService xfs = new XfsPlaceOrderService();

    @Test
    void checkStatusReportsOffSaleSkusOnly() {
        // A list with only on-sale SKUs gives null rather than a map with status true.
        assertNull(xfs.checkStatus(List.of("XFS-1001", "XFS-1002")));
        Map<String, Object> result = xfs.checkStatus(List.of("XFS-1001", "XFS-2001"));
        assertEquals(false, result.get("status"));
        assertEquals(List.of("XFS-2001"), result.get("goodsList"));
    }

    @Test
    void placeOrderSavesSubmittedMallOrderAndClearsTheCart() {
        // Putting XFS-1001 in the cart first lets the final assertion show that placing the order
        // removed that cart row.
        new MalSelfAddToCart().addCart("XFS-1001", "8");
        Map<String, Object> result = xfs.placeOrder(2, orderForm(1301L, true, "XFS-1001", "XFS-1002"));
        // The error text is passed as the failure message, so a failed order shows the service's
        // reason.
        assertNull(result.get("errMsg"), String.valueOf(result.get("errMsg")));
        // find gives a copy of the stored record, so these checks see what was saved, not an
        // object the service still holds.
        DynamicObject order = MemoryStore.find("mal_order", result.get("billid"));
        assertEquals(result.get("billno"), order.get("billno"));
        assertTrue(order.getString("billno").startsWith("MO-"));
        assertEquals("B", order.get("billstatus"));
        assertEquals("B", order.get("orderstatus"));
        List<DynamicObject> entries = order.getDynamicObjectCollection("entryentity");
        assertEquals(2, entries.size());
        assertAmount("11.30", entries.get(0).get("taxprice"));
        assertAmount("67.80", entries.get(1).get("taxamount"));
        // The mall order keeps the id of its pbd_order_xfs record under ecorderid_id, and that
        // record's orderid must match the mall order's jdorderid.
        DynamicObject xfsOrder = MemoryStore.find("pbd_order_xfs", order.get("ecorderid_id"));
        assertEquals(order.get("jdorderid"), xfsOrder.get("orderid"));
        assertAmount("90.40", xfsOrder.get("orderamount"));
        assertAmount("80.00", xfsOrder.get("ordernakedamount"));
        // The dotted path goods.number reads through the cart row's goods reference.
        assertTrue(QueryServiceHelper.query("mal_shopcartbill", "id",
                new QFilter[]{new QFilter("goods.number", "=", "XFS-1001")}).isEmpty());
    }

    @Test
    void erpPurchaseOrderFlowAuditsTheMallOrder() {
        // Setting the mall parameter bizflow to "B" must change the saved billstatus from "B", as
        // in the previous test, to "C".
        MallExample.setMalParam("bizflow", "B");
        Map<String, Object> result = xfs.placeOrder(2, orderForm(1301L, false, "XFS-1001"));
        assertEquals("C", MemoryStore.find("mal_order", result.get("billid")).get("billstatus"));
    }

    @Test
    void offSaleSkuOrBadAddressRollsBackTheMallOrder() {
        // The first call adds XFS-2001, the SKU that checkStatus reports as off sale; the second
        // call passes 1302L in place of 1301L with an on-sale SKU only.
        assertNotNull(xfs.placeOrder(2, orderForm(1301L, false, "XFS-1001", "XFS-2001")).get("errMsg"));
        assertNotNull(xfs.placeOrder(2, orderForm(1302L, false, "XFS-1001")).get("errMsg"));
        assertTrue(QueryServiceHelper.query("mal_order", "id", null).isEmpty());
    }
}
