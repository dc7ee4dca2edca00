/*
 * Helpers for push-message handlers. One narrows a SKU list to goods already in mal_goods for a
 * platform when external search is on. The other starts a platform service flow for SKUs through
 * ApiAccessor.
 */
package kd.scm.mal.common.ecmessage.msg.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.helper.apiconnector.api.ApiAccessor;
import kd.scm.common.helper.apiconnector.api.util.EcApiUtil;

/**
 * 推送消息处理工具
 */
public class EcMessageUtil {
    /** 启用外部搜索时只保留已是该平台商城商品的 SKU，否则全部保留 */
    public static List<String> filterUnsyncWhenEnableExternalSearch(List<String> skus, String platform) {
        DynamicObject param = QueryServiceHelper.queryOne("mal_param", "externalsearch", null);
        // With no mal_param row, or the flag off, the same list object is returned unchanged.
        if (param == null || !param.getBoolean("externalsearch")) {
            return skus;
        }
        List<String> synced = new ArrayList<>();
        for (DynamicObject goods : QueryServiceHelper.query("mal_goods", "number", new QFilter[]{
                new QFilter("number", "in", skus), new QFilter("source", "=", platform)})) {
            synced.add(goods.getString("number"));
        }
        // Copy then retainAll keeps the input order and its duplicates: [A, B, A] with only A
        // stored gives [A, A].
        List<String> kept = new ArrayList<>(skus);
        kept.retainAll(synced);
        return kept;
    }

    /** 启动服务流程，如商品更新 */
    public static Object startServiceFlow(String flowNumber, List<String> skus) {
        Map<String, Object> params = new HashMap<>(2);
        params.put("skus", skus);
        // The flow number is used as the API number in the request path; a failed reply throws
        // KDBizException, and only the data part is returned.
        return EcApiUtil.parseResful(ApiAccessor.invoke(flowNumber, params));
    }
}
