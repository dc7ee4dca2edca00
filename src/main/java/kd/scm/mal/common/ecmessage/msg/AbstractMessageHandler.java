/*
 * Base for handlers of platform push messages. Subclasses implement doExcute over a batch and can
 * use getKeyList to pull one JSON key from messages of one type, and addRetryTimes to record an
 * attempt. Messages of another type, messages with blank content and messages missing the key add
 * nothing to the key list.
 */
package kd.scm.mal.common.ecmessage.msg;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.util.JacksonJsonUtil;

/**
 * 电商平台推送消息（mal_ecmessage：type 类型、content JSON 内容、retrytimes 重试次数、handler 处理器）的处理器基类
 */
public abstract class AbstractMessageHandler {

    public abstract boolean doExcute(DynamicObject[] messageDyos);

    /** 该类型消息内容中 key 的值 */
    protected List<String> getKeyList(DynamicObject[] messageDyos, String type, String key) {
        List<String> values = new ArrayList<>();
        for (DynamicObject message : messageDyos) {
            String content = message.getString("content");
            if (type.equals(message.getString("type")) && content != null && !content.isBlank()) {
                // Content that is not a JSON object throws KDBizException. Content
                // {"skuId":"ZKH-1"} with key skuId yields "ZKH-1", and a number such as 1001
                // yields "1001".
                Object value = JacksonJsonUtil.fromJson(content, Map.class).get(key);
                if (value != null) {
                    values.add(value.toString());
                }
            }
        }
        return values;
    }

    /** 每条消息重试次数加一、记下处理器并保存 */
    protected void addRetryTimes(DynamicObject[] messageDyos, String handlerName) {
        for (DynamicObject message : messageDyos) {
            // Every message passed in is counted, whatever its type, and the whole array is then
            // saved in one call.
            message.set("retrytimes", message.getInt("retrytimes") + 1);
            message.set("handler", handlerName);
        }
        SaveServiceHelper.save(messageDyos);
    }
}
