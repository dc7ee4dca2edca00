/*
 * Binds PlaceOrderService to the ECPLATFORM_DL source; placeOrder is inherited unchanged, so
 * ordering answers with the no-flow error map.
 */
package kd.scm.mal.common.placeorder.service;

import kd.scm.common.ecapi.enums.EcPlatformEnum;

public class DlPlaceOrderService extends PlaceOrderService {
    @Override
    public String getSource() {
        return EcPlatformEnum.ECPLATFORM_DL.getVal();
    }
}
