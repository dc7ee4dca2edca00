/*
 * Converts loose reply values. Null or blank gives BigDecimal zero but a null Long, and toString
 * keeps null as null.
 */
package kd.scm.common.helper.apiconnector.api.util;

import java.math.BigDecimal;

/**
 * 接口数据类型转换
 */
public class Parser {
    public static String toString(Object value) {
        return value == null ? null : value.toString();
    }

    public static BigDecimal toBigDecimal(Object value) {
        // Trims first, so " 12.50 " becomes 12.50; non-numeric text throws NumberFormatException.
        return value == null || value.toString().isBlank() ? BigDecimal.ZERO : new BigDecimal(value.toString().trim());
    }

    public static Long toLong(Object value) {
        return value == null || value.toString().isBlank() ? null : Long.valueOf(value.toString().trim());
    }
}
