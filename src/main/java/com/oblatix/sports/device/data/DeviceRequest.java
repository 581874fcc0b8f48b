package com.oblatix.sports.device.data;

/**
 * One command for the camera: its msg_id, the value sent as "param", the key sent as "type" and an
 * optional "tier". The getters under two names serve the two settings screens.
 */
public class DeviceRequest {
    private int msgId;
    private String param;
    private String type;
    private String extra;

    public DeviceRequest(int msgId) {
        this(msgId, null, null, null);
    }

    public DeviceRequest(int msgId, String param) {
        this(msgId, param, null, null);
    }

    public DeviceRequest(int msgId, String param, String type) {
        this(msgId, param, type, null);
    }

    public DeviceRequest(int msgId, String param, String type, String extra) {
        this.msgId = msgId;
        this.param = param;
        this.type = type;
        this.extra = extra;
    }

    public int getMsgId() {
        return msgId;
    }

    public int getAction() {
        return msgId;
    }

    public int getCommand() {
        return msgId;
    }

    public String getParam() {
        return param;
    }

    public String getValue() {
        return param;
    }

    public String getType() {
        return type;
    }

    public String getKey() {
        return type;
    }

    public String getExtra() {
        return extra;
    }
}
