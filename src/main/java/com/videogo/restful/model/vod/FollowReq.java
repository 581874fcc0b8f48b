package com.videogo.restful.model.vod;

import com.videogo.restful.bean.BaseInfo;
import com.videogo.restful.bean.req.Follow;
import com.videogo.restful.model.BaseRequest;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FollowReq extends BaseRequest {
    /**
     * Sends action and userId after the common parameters. bi must be a Follow instance, whose
     * action is "follow" or "unfollow" and followedUserId the user.
     */
    public List<NameValuePair> buildParams(BaseInfo bi) {
        addCommonParams(bi);
        Follow beanReq = (Follow) bi;
        params.add(new BasicNameValuePair("action", beanReq.action));
        params.add(new BasicNameValuePair("userId", beanReq.followedUserId));
        return params;
    }
}
