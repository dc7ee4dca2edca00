/*
 * Translates a platform's own status value into the mall's status number through mal_ecstatus,
 * matching source, mapping type and platform state together. An unmapped state yields null, so the
 * caller must handle that case.
 */
package kd.scm.common.ecapi.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 电商平台状态与商城状态对照（mal_ecstatus）
 */
public class EmalStatusUtil {
    /** 平台状态 ecState 在对照类型 type 下的商城状态编码，无对照时为 null */
    public static String getNumber(String ecState, String type, String source) {
        DynamicObject status = QueryServiceHelper.queryOne("mal_ecstatus", "number", new QFilter[]{
                new QFilter("source", "=", source), new QFilter("type", "=", type), new QFilter("ecstate", "=", ecState)});
        return status == null ? null : status.getString("number");
    }
}
