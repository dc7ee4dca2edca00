/*
 * Reads mall settings from mal_param, querying again on every call with no filter and no caching,
 * so whichever row queryOne returns is used. Each getter has its own fallback when no row exists.
 */
package kd.scm.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 商城参数（mal_param）：商城版本、业务流程、默认币别
 */
public class MalOrderUtil {
    private static DynamicObject getMalParam() {
        return QueryServiceHelper.queryOne("mal_param", "malversion,bizflow,currency", null);
    }

    /** 是否启用新版商城，无参数时为 false */
    public static boolean getDefaultMalVersion() {
        DynamicObject param = getMalParam();
        return param != null && param.getBoolean("malversion");
    }

    public static String getBizFlowParam() {
        DynamicObject param = getMalParam();
        return param == null ? null : param.getString("bizflow");
    }

    /** 默认币别 id，未设置时为空串 */
    public static String getDefaultCurrency() {
        DynamicObject param = getMalParam();
        // A currency of 0 counts as unset and gives "", so callers never receive "0".
        return param == null || param.getLong("currency") == 0L ? "" : param.getString("currency");
    }
}
