/*
 * Adds a sub-device serial, annotated with the key subSerail as spelled, and a channel number to
 * BaseVideoInfo.
 */
package com.videogo.restful.bean.resp;

import com.videogo.restful.annotation.JsonField;

public class LiveInfo extends BaseVideoInfo {
    /**
     * 设备序列号
     */
    @JsonField(name = "subSerail")
    public String subSerial;
    /**
     * 通道号
     */
    @JsonField(name = "channelNo")
    public int channelNo;
}
