/*
 * Builds a request that carries only the common parameters: params goes to addCommonParams, and
 * the shared super.params list is returned.
 */
package com.videogo.restful.model.vod;

import com.videogo.restful.bean.BaseInfo;
import com.videogo.restful.model.BaseRequest;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * @ClassName: GetUpLoadCloudTypeReq
 */
public class GetUpLoadCloudTypeReq extends BaseRequest
{

    public List<NameValuePair> buildParams(BaseInfo params)
    {
        addCommonParams(params);
        return super.params;
    }
    
}
