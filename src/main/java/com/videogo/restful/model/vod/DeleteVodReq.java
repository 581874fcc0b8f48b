/*
 * Builds the delete-video request parameters: the common parameters, then the videoId of a
 * DeleteVod bean. bi must be a DeleteVod, or the cast throws.
 */
package com.videogo.restful.model.vod;

import com.videogo.restful.bean.BaseInfo;
import com.videogo.restful.bean.req.DeleteVod;
import com.videogo.restful.model.BaseRequest;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DeleteVodReq extends BaseRequest {
    
    public List<NameValuePair> buildParams(BaseInfo bi) {
        addCommonParams(bi);
        DeleteVod beanReq = (DeleteVod) bi;
        params.add(new BasicNameValuePair("videoId", beanReq.videoId));
        return params;
    }
    
    
}
