package com.videogo.restful.model.vod;

import com.videogo.restful.bean.BaseInfo;
import com.videogo.restful.bean.req.UpLoadAliCloudInfo;
import com.videogo.restful.model.BaseRequest;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetUpLoadAliCloudFileInfoReq extends BaseRequest 
{

    /**
     * Sends the common parameters plus "cloudType", which carries cloudType as decimal text. params
     * must be an UpLoadAliCloudInfo, or the cast throws ClassCastException.
     */
    public List<NameValuePair> buildParams(BaseInfo params)
    {
        addCommonParams(params);
        
        UpLoadAliCloudInfo cloudInfo = (UpLoadAliCloudInfo)params;
        super.params.add(new BasicNameValuePair("cloudType", String.valueOf(cloudInfo.cloudType)));
        
        return super.params;
    }

}
