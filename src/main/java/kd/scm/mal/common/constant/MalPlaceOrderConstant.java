/*
 * Indexes into AddressUtil.getNumberArr results; they hold only when no earlier level was blank,
 * because blank levels are dropped from that array.
 */
package kd.scm.mal.common.constant;

/**
 * 电商平台地址编码数组中省、市、区县、乡镇的下标
 */
public class MalPlaceOrderConstant {
    public static final int PROVINCE_INDEX = 0;
    public static final int CITY_INDEX = 1;
    public static final int COUNTY_INDEX = 2;
    public static final int TOWN_INDEX = 3;
}
