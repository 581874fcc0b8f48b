/*
 * Parses the reply to registering this terminal for push into a PushRegistInfo by copying matching
 * top-level JSON fields through reflection. The raw reply is logged first, and null is returned
 * when the check of PushResponse fails.
 */
package com.videogo.restful.model.push;

import com.oblatix.sports.common.Logger;
import com.videogo.restful.ReflectionUtils;
import com.videogo.restful.bean.resp.push.PushRegistInfo;
import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.restful.model.PushResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册当前终端信息到服务器的返回数据实体类定义项
 *
 */
public class RegistPushResp extends PushResponse {
    /**
     * The log tag is derived from this class.
     */
    private final static String tag = Logger.tagFor(RegistPushResp.class);

    /**
     * 注册当前终端信息到服务器
     *
     * @param result server return
     * @return PushRegistInfo
     */
    @Override
    public Object parseResponse(String result) throws VideoGoNetSDKException, JSONException {
        if (checkResponse(result)) {
            // Logs the full reply text at info level, and only for replies that checkResponse
            // accepts.
            Logger.info(tag, result);
            JSONObject jobject = new JSONObject(result);
            PushRegistInfo info = new PushRegistInfo();
            // Fields are copied from the top-level object itself, not from a nested object.
            ReflectionUtils.populateFromJson(jobject, info);
            return info;
        }
        return null;
    }
}
