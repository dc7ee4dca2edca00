package kd.scm.mal.common.service;

/**
 * 电商订单确认处理服务
 */
public interface AsyncConfirmOrderService {
}
