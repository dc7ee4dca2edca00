/*
 * Resolves the order-placing service for an e-commerce platform source value through one static
 * map shared by every caller. A static block fills the map with eight built-in services keyed by
 * platform enum values. registerService can add or replace entries at runtime, and clearServiceMap
 * empties the map, so later lookups return null until services are registered again.
 */
package kd.scm.mal.common.placeorder;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.mal.common.placeorder.service.CgPlaceOrderService;
import kd.scm.mal.common.placeorder.service.DlPlaceOrderService;
import kd.scm.mal.common.placeorder.service.JdPlaceOrderService;
import kd.scm.mal.common.placeorder.service.JdProPlaceOrderService;
import kd.scm.mal.common.placeorder.service.PlaceOrderService;
import kd.scm.mal.common.placeorder.service.SelfPlaceOrderService;
import kd.scm.mal.common.placeorder.service.SnPlaceOrderService;
import kd.scm.mal.common.placeorder.service.XfsPlaceOrderService;
import kd.scm.mal.common.placeorder.service.XyPlaceOrderService;

/**
 * 下单工厂: 已废弃
 */
@Deprecated
public class PlaceOrderFactory {

    /**
     * Holds one service instance per source, so every lookup for a source returns that same shared
     * instance.
     */
    private static final Map<String, PlaceOrderService> placeOrderMap = new HashMap<String, PlaceOrderService>(8);

    static {
        placeOrderMap.put(EcPlatformEnum.ECPLATFORM_SELF.getVal(), new SelfPlaceOrderService());
        placeOrderMap.put(EcPlatformEnum.ECPLATFORM_JD.getVal(), new JdPlaceOrderService());
        placeOrderMap.put(EcPlatformEnum.ECPLATFORM_SUNING.getVal(), new SnPlaceOrderService());
        placeOrderMap.put(EcPlatformEnum.ECPLATFORM_XY.getVal(), new XyPlaceOrderService());
        placeOrderMap.put(EcPlatformEnum.ECPLATFORM_CG.getVal(), new CgPlaceOrderService());
        placeOrderMap.put(EcPlatformEnum.ECPLATFORM_DL.getVal(), new DlPlaceOrderService());
        placeOrderMap.put(EcPlatformEnum.ECPLATFORM_JDPRO.getVal(), new JdProPlaceOrderService());
        placeOrderMap.put(EcPlatformEnum.ECPLATFORM_XFS.getVal(), new XfsPlaceOrderService());
    }
    /**
     * Returns null when no service is registered for the source, so callers must check the result.
     */
    public static synchronized PlaceOrderService getPlaceOrderServiceBySource(String source) {
        return placeOrderMap.get(source);
    }
    /**
     * A null source or service is rejected with a localized business exception. A source that
     * already exists is overwritten, so registering the JD value replaces the built-in JD service
     * for all callers.
     */
    public static synchronized PlaceOrderService registerService(String source, PlaceOrderService placeOrderService) {
        if (source == null) {
            throw new KDBizException(ResManager.loadKDString("source名称不能为空", "PlaceOrderFactory_0",
                    "scm-mal-common", new Object[0]));
        }
        if (placeOrderService == null) {
            throw new KDBizException(ResManager.loadKDString("placeOrderService不能为空", "PlaceOrderFactory_1",
                    "scm-mal-common", new Object[0]));
        }
        placeOrderMap.put(source, placeOrderService);
        return placeOrderService;
    }

    /**
     * The built-in services are removed as well and never come back, because the static block runs
     * only once per class load.
     */
    public static synchronized void clearServiceMap() {
        placeOrderMap.clear();
    }
}
