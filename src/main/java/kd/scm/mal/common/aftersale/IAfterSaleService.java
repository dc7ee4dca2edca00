package kd.scm.mal.common.aftersale;

/**
 * 电商平台售后服务
 */
public interface IAfterSaleService {
}
