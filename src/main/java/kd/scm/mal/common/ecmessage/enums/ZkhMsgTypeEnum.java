/*
 * Holds the ZKH message type code; PROD_PRICE is "2", compared with the type field of
 * mal_ecmessage.
 */
package kd.scm.mal.common.ecmessage.enums;

/**
 * ZKH 推送消息类型
 */
public enum ZkhMsgTypeEnum {
    PROD_PRICE("2");

    private final String val;

    ZkhMsgTypeEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
