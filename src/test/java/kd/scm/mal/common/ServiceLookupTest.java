/*
 * Checks how services are found by source code in AfterSaleFactory, PlaceOrderFactory and
 * AsyncConfirmOrderServiceFactory, including registering and clearing entries, rejecting null
 * input and unknown sources, and that a place-order service with no ordering flow answers with an
 * error map instead of a bill id.
 */
package kd.scm.mal.common;

import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

import kd.bos.exception.KDBizException;
import kd.scm.mal.common.aftersale.AfterSaleFactory;
import kd.scm.mal.common.aftersale.impl.JDAfterSaleService;
import kd.scm.mal.common.aftersale.impl.JDNewAfterSaleService;
import kd.scm.mal.common.aftersale.impl.XFSAfterSaleService;
import kd.scm.mal.common.placeorder.PlaceOrderFactory;
import kd.scm.mal.common.placeorder.service.JdPlaceOrderService;
import kd.scm.mal.common.placeorder.service.PlaceOrderService;
import kd.scm.mal.common.placeorder.service.XfsPlaceOrderService;
import kd.scm.mal.common.service.AsyncConfirmOrderService;
import kd.scm.mal.common.service.AsyncConfirmOrderServiceFactory;
import kd.scm.mal.common.service.impl.AsyncConfirmJdOrderServiceImpl;
import kd.scm.mal.common.service.impl.AsyncConfirmXyOrderServiceImpl;
import kd.scm.mal.common.service.impl.AsyncConfirmZkhOrderServiceImpl;
import kd.scm.mal.example.MallExample;

class ServiceLookupTest extends MallTestCase {

    @Test
    void afterSaleServiceBySource() {
        assertInstanceOf(JDAfterSaleService.class, AfterSaleFactory.getAfterSaleServiceBySource("2"));
        // Source 2 yields a new after-sale instance on each call while source 8 returns the same
        // one, hence assertNotSame and assertSame.
        assertNotSame(AfterSaleFactory.getAfterSaleServiceBySource("2"), AfterSaleFactory.getAfterSaleServiceBySource("2"));
        assertInstanceOf(XFSAfterSaleService.class, AfterSaleFactory.getAfterSaleServiceBySource("8"));
        assertSame(AfterSaleFactory.getAfterSaleServiceBySource("8"), AfterSaleFactory.getAfterSaleServiceBySource("8"));
        // With the malversion parameter set to true, source 2 switches to JDNewAfterSaleService.
        MallExample.setMalParam("malversion", true);
        assertInstanceOf(JDNewAfterSaleService.class, AfterSaleFactory.getAfterSaleServiceBySource("2"));
        // Unknown sources 0 and 10 must throw, each with the source in the message.
        for (String unknown : new String[]{"0", "10"}) {
            KDBizException e = assertThrows(KDBizException.class, () -> AfterSaleFactory.getAfterSaleServiceBySource(unknown));
            assertTrue(e.getMessage().contains(unknown), e.getMessage());
        }
    }

    @Test
    void placeOrderServiceLookupRegisterAndClear() {
        assertInstanceOf(XfsPlaceOrderService.class, PlaceOrderFactory.getPlaceOrderServiceBySource("8"));
        PlaceOrderService jd = new JdPlaceOrderService();
        // registerService returns the service it stored, and it replaces the earlier service for
        // source 8.
        assertSame(jd, PlaceOrderFactory.registerService("8", jd));
        assertSame(jd, PlaceOrderFactory.getPlaceOrderServiceBySource("8"));
        // A null key or a null service is rejected with KDBizException.
        assertThrows(KDBizException.class, () -> PlaceOrderFactory.registerService(null, jd));
        assertThrows(KDBizException.class, () -> PlaceOrderFactory.registerService("8", null));
        PlaceOrderFactory.clearServiceMap();
        // After clearServiceMap the lookup gives null, not an exception.
        assertNull(PlaceOrderFactory.getPlaceOrderServiceBySource("8"));
        // Registers source 8 again so later tests that look it up still find XfsPlaceOrderService.
        PlaceOrderFactory.registerService("8", new XfsPlaceOrderService());
    }

    @Test
    void sourceWithoutOrderFlowAnswersWithErrMsg() {
        // JdPlaceOrderService keeps the base placeOrder, so even a form of XFS goods returns
        // source 2, an errMsg and no billid.
        Map<String, Object> result = new JdPlaceOrderService().placeOrder(2, MallExample.orderForm(1301L, false, "XFS-1001"));
        assertEquals("2", result.get("source"));
        assertNotNull(result.get("errMsg"));
        assertNull(result.get("billid"));
    }

    @Test
    void confirmOrderServiceLookupRegisterAndClear() {
        AsyncConfirmOrderService jd = AsyncConfirmOrderServiceFactory.getAsyncConfirmOrderService("2");
        AsyncConfirmOrderService jdPro = AsyncConfirmOrderServiceFactory.getAsyncConfirmOrderService("7");
        assertInstanceOf(AsyncConfirmJdOrderServiceImpl.class, jd);
        assertInstanceOf(AsyncConfirmJdOrderServiceImpl.class, jdPro);
        // Sources 2 and 7 map to the same class but to separate instances.
        assertNotSame(jd, jdPro);
        assertInstanceOf(AsyncConfirmZkhOrderServiceImpl.class, AsyncConfirmOrderServiceFactory.getAsyncConfirmOrderService("9"));
        AsyncConfirmOrderService mine = new AsyncConfirmXyOrderServiceImpl();
        AsyncConfirmOrderServiceFactory.registerService("99", mine);
        // A service registered under a new key such as 99 is returned as the same instance.
        assertSame(mine, AsyncConfirmOrderServiceFactory.getAsyncConfirmOrderService("99"));
        assertThrows(KDBizException.class, () -> AsyncConfirmOrderServiceFactory.registerService("99", null));
        AsyncConfirmOrderServiceFactory.clearServiceMap();
        // Clearing drops registered keys, so 99 then looks up as null.
        assertNull(AsyncConfirmOrderServiceFactory.getAsyncConfirmOrderService("99"));
    }
}
