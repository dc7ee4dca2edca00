/*
 * Unwraps a reply map from ApiAccessor, returning its data entry on success and throwing the
 * platform's message otherwise.
 */
package kd.scm.common.helper.apiconnector.api.util;

import java.util.Map;

import kd.bos.exception.KDBizException;

/**
 * 解析平台应答：成功返回 data，失败抛出平台的错误信息
 */
public class EcApiUtil {
    public static Object parseResful(Object reply) {
        Map<?, ?> result = (Map<?, ?>) reply;
        // Only a Boolean true succeeds; a missing key or the string "true" fails, and a missing
        // message becomes the text "null".
        if (!Boolean.TRUE.equals(result.get("success"))) {
            throw new KDBizException(String.valueOf(result.get("message")));
        }
        return result.get("data");
    }
}
