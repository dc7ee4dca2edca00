/*
 * Holds the stored bill status codes, "B" for SUBMIT and "C" for AUDIT; getVal returns the code.
 */
package kd.scm.common.enums;

/**
 * 单据状态
 */
public enum BillStatusEnum {
    SUBMIT("B"), AUDIT("C");

    private final String val;

    BillStatusEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
