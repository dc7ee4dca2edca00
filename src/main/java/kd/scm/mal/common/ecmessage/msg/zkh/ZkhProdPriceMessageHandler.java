/*
 * Handles a batch of price-update push messages: it collects the SKU ids from messages of the
 * price type, drops those removed by the external-search sync filter, and starts the goods-update
 * service flow for the rest. If no SKU is found at all, the batch fails and its retry count goes
 * up.
 */
package kd.scm.mal.common.ecmessage.msg.zkh;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.mal.common.ecmessage.enums.ZkhMsgTypeEnum;
import kd.scm.mal.common.ecmessage.msg.AbstractMessageHandler;
import kd.scm.mal.common.ecmessage.msg.util.EcMessageUtil;

/**
 * 更新价格推送消息的处理器
 *
 */
public class ZkhProdPriceMessageHandler extends AbstractMessageHandler {
    private static final Log logger = LogFactory.getLog(ZkhProdPriceMessageHandler.class);
    @Override
    public boolean doExcute(DynamicObject[] messageDyos) {
        List<String> skusOfPrice = getKeyList(messageDyos, ZkhMsgTypeEnum.PROD_PRICE.getVal(),
                "skuId");
        logger.info("@@@ZkhProdPriceMessageHandler价格更新的SKU："+skusOfPrice);
        // No price-type message gave a SKU, so the whole batch is marked for another attempt.
        if (skusOfPrice.isEmpty()) {
            addRetryTimes(messageDyos, getClass().getName());
            return false;
        }
        skusOfPrice = EcMessageUtil.filterUnsyncWhenEnableExternalSearch(skusOfPrice, EcPlatformEnum.ECPLATFORM_ZKH.getVal());
        // The filter may remove every SKU; the batch still counts as handled.
        if (!skusOfPrice.isEmpty()) {
            EcMessageUtil.startServiceFlow("SRM_ZKH_GOODS_UPDATE",skusOfPrice);
        }
        return true;
    }
}
