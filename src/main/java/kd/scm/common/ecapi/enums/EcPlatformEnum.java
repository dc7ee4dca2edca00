/*
 * Maps each e-commerce source to the string code held in source fields, from "1" to "9". Factories
 * and queries receive the code string, not the constant name, such as "8" for ECPLATFORM_XFS.
 */
package kd.scm.common.ecapi.enums;

/**
 * 电商平台来源编码
 */
public enum EcPlatformEnum {
    ECPLATFORM_SELF("1"), ECPLATFORM_JD("2"), ECPLATFORM_SUNING("3"), ECPLATFORM_DL("4"), ECPLATFORM_XY("5"),
    ECPLATFORM_CG("6"), ECPLATFORM_JDPRO("7"), ECPLATFORM_XFS("8"), ECPLATFORM_ZKH("9");

    private final String val;

    EcPlatformEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
