/*
 * Tests AsyncPushEasOrderServiceImpl on a mall order placed through XfsPlaceOrderService for two
 * SKUs. Each check builds a purchase order from that mall order with MallExample.purOrderFrom for
 * a receiving org, lets handleAfterPushBillData prepare it and then saves it. The tests cover the
 * source rows read for the push, the prepared numbers and totals, what doTargetBizOperation writes
 * back to the mall entries under bizflow B, the audit and confirm done otherwise, and that a
 * failing operation leaves the mall entries unchanged.
 */
package kd.scm.mal.common;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;
import static kd.scm.mal.example.MallExample.purOrderFrom;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MemoryStore;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.mal.common.placeorder.service.XfsPlaceOrderService;
import kd.scm.mal.common.service.impl.AsyncPushEasOrderServiceImpl;
import kd.scm.mal.example.MallExample;

class PushEasOrderTest extends MallTestCase {
    private final AsyncPushEasOrderServiceImpl push = new AsyncPushEasOrderServiceImpl();
    private DynamicObject malOrder;

    @BeforeEach
    void placeMallOrder() {
        // placeOrder runs with supplierSize 2 and the returned billid finds the saved mall order.
        Object billId = new XfsPlaceOrderService()
                .placeOrder(2, MallExample.orderForm(1301L, false, "XFS-1001", "XFS-1002")).get("billid");
        malOrder = MemoryStore.find("mal_order", billId);
    }

    private List<DynamicObject> preparedPurOrders(long rcvOrgId) {
        List<DynamicObject> purOrders = List.of(purOrderFrom(malOrder, rcvOrgId));
        // handleAfterPushBillData must run before the save so the stored purchase orders already
        // carry its bill number, business type, partner and balances.
        push.handleAfterPushBillData(purOrders);
        SaveServiceHelper.save(purOrders.toArray(new DynamicObject[0]));
        return purOrders;
    }

    private DynamicObjectCollection malOrderEntries() {
        return MemoryStore.find("mal_order", malOrder.getPkValue()).getDynamicObjectCollection("entryentity");
    }

    @Test
    void assemblePushBillDataReadsTheSourceBill() {
        DynamicObjectCollection rows = push.assemblePushBillData(malOrder.getPkValue().toString(), "mal_order");
        // Two rows, one per mall order entry, each repeating the head's billno.
        assertEquals(2, rows.size());
        assertEquals(malOrder.get("billno"), rows.get(0).get("billno"));
        // An empty primary key yields an empty collection rather than an exception.
        assertTrue(push.assemblePushBillData("", "mal_order").isEmpty());
    }

    @Test
    void handleAfterPushBillDataPreparesThePurchaseOrder() {
        DynamicObject purOrder = preparedPurOrders(200L).get(0);
        assertTrue(purOrder.getString("billno").startsWith("PO-"));
        assertEquals("110", purOrder.get("biztype"));
        assertEquals(601L, purOrder.getLong("bizpartner_id"));
        assertAmount("80.00", purOrder.get("totalamount"));
        // 90.40 over 80.00 leaves 10.40 of tax; centerbalance equals totaltaxamount, the value
        // setCenterBalance copies.
        assertAmount("90.40", purOrder.get("totaltaxamount"));
        assertAmount("90.40", purOrder.get("centerbalance"));
    }

    @Test
    void erpPurchaseOrderModeWritesErpBillNumbersBack() {
        MallExample.setMalParam("bizflow", "B");
        DynamicObject purOrder = preparedPurOrders(200L).get(0);
        push.doTargetBizOperation("pm_purorder", List.of(purOrder), 1L);
        assertEquals("B", purOrder.get("billstatus"));
        assertEquals(1L, purOrder.getLong("creator_id"));
        // The settlement org is 100, the org set in MallTestCase, even though the receiving org is
        // 200.
        assertEquals(100L, purOrder.getDynamicObjectCollection("materialentry").get(0).getLong("entrysettleorg"));
        for (DynamicObject entry : malOrderEntries()) {
            assertTrue(entry.getString("erpbillnumber").startsWith("EAS-PO-"));
            assertEquals("B", entry.get("erpbillstatus"));
        }
    }

    @Test
    void entriesLeftOutOfThePushKeepTheirErpNumber() {
        MallExample.setMalParam("bizflow", "B");
        // Entry 1 gets an earlier ERP number and its purchase-order line is then removed, so the
        // push covers only entry 0.
        malOrder.getDynamicObjectCollection("entryentity").get(1).set("erpbillnumber", "EAS-PO-0");
        SaveServiceHelper.save(new DynamicObject[]{malOrder});
        DynamicObject purOrder = preparedPurOrders(200L).get(0);
        purOrder.getDynamicObjectCollection("materialentry").remove(1);
        push.doTargetBizOperation("pm_purorder", List.of(purOrder), 1L);
        DynamicObjectCollection entries = malOrderEntries();
        assertTrue(entries.get(0).getString("erpbillnumber").startsWith("EAS-PO-1"));
        assertEquals("EAS-PO-0", entries.get(1).get("erpbillnumber"));
        // The untouched entry keeps EAS-PO-0 and gets no ERP status, while entry 0 receives a new
        // EAS-PO-1 number.
        assertNull(entries.get(1).get("erpbillstatus"));
    }

    @Test
    void mallOrderModeAuditsAndConfirms() {
        DynamicObject purOrder = preparedPurOrders(200L).get(0);
        push.doTargetBizOperation("pm_purorder", List.of(purOrder), 1L);
        // Without bizflow B the order is audited: status C, confirm status A, and auditor the
        // passed user 1.
        assertEquals("C", purOrder.get("billstatus"));
        assertEquals("A", purOrder.get("cfmstatus"));
        assertEquals(1L, purOrder.getLong("auditor_id"));
    }

    @Test
    void receivingOrgWithoutCompanySendsNothing() {
        MallExample.setMalParam("bizflow", "B");
        // Receiving org 300 makes doTargetBizOperation throw, and no mall entry receives an ERP
        // number.
        List<DynamicObject> purOrders = preparedPurOrders(300L);
        assertThrows(KDBizException.class, () -> push.doTargetBizOperation("pm_purorder", purOrders, 1L));
        for (DynamicObject entry : malOrderEntries()) {
            assertNull(entry.get("erpbillnumber"));
        }
    }
}
