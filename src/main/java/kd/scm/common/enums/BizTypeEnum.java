/*
 * Holds one business type, PUR_STANDARD, stored as the code "110".
 */
package kd.scm.common.enums;

/**
 * 业务类型
 */
public enum BizTypeEnum {
    PUR_STANDARD("110");

    private final String val;

    BizTypeEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
