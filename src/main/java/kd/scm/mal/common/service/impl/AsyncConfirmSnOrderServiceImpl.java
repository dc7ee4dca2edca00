/*
 * Implements AsyncConfirmOrderService, which declares no methods, so this class is empty.
 */
package kd.scm.mal.common.service.impl;

import kd.scm.mal.common.service.AsyncConfirmOrderService;

public class AsyncConfirmSnOrderServiceImpl implements AsyncConfirmOrderService {
}
