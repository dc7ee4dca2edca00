/*
 * Tests ZkhProdPriceMessageHandler.doExcute on message records built by MallExample.message. Each
 * started flow is read from platform.startedFlows(), a list of maps. Messages made with "2" must
 * start the SRM_ZKH_GOODS_UPDATE flow with their SKUs. Messages made with "1" and "3" must return
 * false, start no flow and set each stored message's retrytimes to 1.
 */
package kd.scm.mal.common;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;
import static kd.scm.mal.example.MallExample.message;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MemoryStore;
import kd.scm.mal.common.ecmessage.msg.zkh.ZkhProdPriceMessageHandler;
import kd.scm.mal.example.MallExample;

class ZkhMessageTest extends MallTestCase {
    private final ZkhProdPriceMessageHandler handler = new ZkhProdPriceMessageHandler();

    /**
     * Takes the most recently started flow; with no flow started, get(-1) throws
     * IndexOutOfBoundsException.
     */
    private static Map<String, Object> lastFlow() {
        List<Map<String, Object>> flows = platform.startedFlows();
        return flows.get(flows.size() - 1);
    }

    @Test
    void priceMessagesStartTheGoodsUpdateFlow() {
        assertTrue(handler.doExcute(new DynamicObject[]{message("2", "ZKH-1"), message("2", "ZKH-7")}));
        assertEquals("SRM_ZKH_GOODS_UPDATE", lastFlow().get("flowNumber"));
        // The SKU list keeps the order of the messages passed in.
        assertEquals(List.of("ZKH-1", "ZKH-7"), lastFlow().get("skus"));
    }

    @Test
    void externalSearchLeavesOutUnsyncedSkus() {
        // With externalsearch on, the same two messages must give a flow with ZKH-7 dropped.
        MallExample.setMalParam("externalsearch", true);
        assertTrue(handler.doExcute(new DynamicObject[]{message("2", "ZKH-1"), message("2", "ZKH-7")}));
        assertEquals(List.of("ZKH-1"), lastFlow().get("skus"));
    }

    @Test
    void messagesWithoutPriceSkusRaiseTheRetryCount() {
        DynamicObject[] messages = {message("1", "ZKH-1"), message("3", "ZKH-7")};
        // The count before the call is recorded so the check holds whatever flows the list already
        // contains.
        int flowsBefore = platform.startedFlows().size();
        assertFalse(handler.doExcute(messages));
        assertEquals(flowsBefore, platform.startedFlows().size());
        for (DynamicObject m : messages) {
            // One failed run must leave each message's stored retry count at 1, read back from the
            // store by the message's primary key.
            assertEquals(1, MemoryStore.find("mal_ecmessage", m.getPkValue()).getInt("retrytimes"));
        }
    }
}
