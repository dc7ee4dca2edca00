/*
 * Implements IAfterSaleService with no members, so it holds no state.
 */
package kd.scm.mal.common.aftersale.impl;

import kd.scm.mal.common.aftersale.IAfterSaleService;

public class JDProAfterSaleService implements IAfterSaleService {
}
