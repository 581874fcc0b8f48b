/*
 * Builds the live-info request parameters: the common ones, then the GetLiveInfo bean's cameraId
 * sent under the name squareId.
 */
package com.videogo.restful.model.vod;

import com.videogo.restful.bean.BaseInfo;
import com.videogo.restful.bean.req.GetLiveInfo;
import com.videogo.restful.model.BaseRequest;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetLiveInfoReq extends BaseRequest {
    public List<NameValuePair> buildParams(BaseInfo bi) {
        addCommonParams(bi);
        GetLiveInfo beanReq = (GetLiveInfo) bi;
        params.add(new BasicNameValuePair("squareId", beanReq.cameraId));
        return params;
    }

}
