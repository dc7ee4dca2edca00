/*
 * Binds PlaceOrderService to the ECPLATFORM_JDPRO source; placeOrder stays the base version,
 * returning the no-flow error map.
 */
package kd.scm.mal.common.placeorder.service;

import kd.scm.common.ecapi.enums.EcPlatformEnum;

public class JdProPlaceOrderService extends PlaceOrderService {
    @Override
    public String getSource() {
        return EcPlatformEnum.ECPLATFORM_JDPRO.getVal();
    }
}
