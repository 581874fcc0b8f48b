/*
 * Builds the parameters to set the push switch: common parameters, then "on" holding the enabled
 * value of a PushSwitch as text.
 */
package com.videogo.restful.model.push;

import com.videogo.restful.bean.BaseInfo;
import com.videogo.restful.bean.req.push.PushSwitch;
import com.videogo.restful.model.BaseRequest;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 设置推送开关状态Req定义项
 * 
 */
public class SetPushOnReq extends BaseRequest {
    /**
     * 设置推送开关状态
     * 
     * @param info PushSwitch
     * @return List<NameValuePair>
     */
    public List<NameValuePair> buildSetPushOnParams(BaseInfo info) {
        addCommonParams(info);

        // Null or any non-PushSwitch info returns null; unlike the other builders, no field keeps
        // the cast value.
        if (info instanceof PushSwitch) {
            // String.valueOf turns the getter's result into the text sent as "on".
            params.add(new BasicNameValuePair("on", String.valueOf(((PushSwitch) info).getEnabled())));
            return params;
        }
        return null;
    }

}
