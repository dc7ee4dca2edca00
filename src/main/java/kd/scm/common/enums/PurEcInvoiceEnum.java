/*
 * Holds one invoicing status, PREREQUEST, stored as the code "1"; getVal returns the code.
 */
package kd.scm.common.enums;

/**
 * 电商订单开票状态
 */
public enum PurEcInvoiceEnum {
    PREREQUEST("1");

    private final String val;

    PurEcInvoiceEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
