/*
 * Builds the request parameters for counting a play of a video: the common parameters, then
 * videoId taken from an AddVodPlayCount bean.
 */
package com.videogo.restful.model.vod;

import com.videogo.restful.bean.BaseInfo;
import com.videogo.restful.bean.req.AddVodPlayCount;
import com.videogo.restful.model.BaseRequest;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 添加点击量
 */
public class AddVodPlayCountReq extends BaseRequest {
    public List<NameValuePair> buildParams(BaseInfo bi) {
        addCommonParams(bi);
        // The cast throws ClassCastException if bi is any other BaseInfo type.
        AddVodPlayCount beanReq = (AddVodPlayCount) bi;
        params.add(new BasicNameValuePair("videoId", beanReq.videoId));
        return params;
    }
}
