/*
 * Base for API requests that gathers form parameters as name-value pairs in a public list, which
 * starts empty for each instance. addCommonParams appends the six shared client fields from a
 * BaseInfo. Calling it twice adds each name twice, because the list does not check for duplicates.
 */
package com.videogo.restful.model;

import com.oblatix.sports.common.Logger;
import com.videogo.restful.bean.BaseInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 请求
 */
public abstract class BaseRequest {

    public List<NameValuePair> params;

    private final static String TAG = Logger.tagFor(BaseRequest.class);

    public BaseRequest() {
        params = new ArrayList<NameValuePair>();
    }

    public void addCommonParams(BaseInfo mInfo) {
        // the session id is a credential and is not written to the log
        Logger.info(TAG, "SESSIONID:<hidden>");
        // Values come straight from the BaseInfo getters and are appended in this fixed order,
        // after any pairs already in the list.
        params.add(new BasicNameValuePair("sessionId", mInfo.getSessionId()));
        params.add(new BasicNameValuePair("clientType", mInfo.getClientType()));
        params.add(new BasicNameValuePair("osVersion", mInfo.getOsVersion()));
        params.add(new BasicNameValuePair("clientVersion", mInfo.getClientVersion()));
        params.add(new BasicNameValuePair("netType", mInfo.getNetType()));
        params.add(new BasicNameValuePair("clientNo", mInfo.getClientNo()));
    }
}
