/*
 * Enumerates the three business-flow parameter values, each exposing its one-letter code through
 * getVal.
 */
package kd.scm.mal.common.enums;

/**
 * 商城业务流程参数：商城订单、ERP 采购订单、ERP 采购申请
 */
public enum MalBizflowParamEnum {
    MALORDER("A"), ERP_PURORDER("B"), ERP_PURREQUEST("C");

    private final String val;

    MalBizflowParamEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
