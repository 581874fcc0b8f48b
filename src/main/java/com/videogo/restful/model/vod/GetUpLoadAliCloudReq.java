/*
 * Builds the form parameters for an upload-signing request: the common parameters first, then
 * seven values taken from an UpLoadAliCloudInfo.
 */
package com.videogo.restful.model.vod;

import com.videogo.restful.bean.BaseInfo;
import com.videogo.restful.bean.req.UpLoadAliCloudInfo;
import com.videogo.restful.model.BaseRequest;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetUpLoadAliCloudReq extends BaseRequest 
{

    /**
     * params must be an UpLoadAliCloudInfo. Each value goes out under its field's name, headers as
     * "xoss". String fields are added as they are.
     */
    public List<NameValuePair> buildParams(BaseInfo params)
    {
        // addCommonParams runs first, so the common parameters come before these seven pairs in
        // the returned list.
        addCommonParams(params);
        
        // Any other BaseInfo subtype makes this cast throw ClassCastException, and by then the
        // common parameters are already in super.params.
        UpLoadAliCloudInfo cloudInfo = (UpLoadAliCloudInfo)params;
        
        super.params.add(new BasicNameValuePair("cloudType", String.valueOf(cloudInfo.cloudType)));
        super.params.add(new BasicNameValuePair("method", cloudInfo.method));
        super.params.add(new BasicNameValuePair("md5", cloudInfo.md5));
        super.params.add(new BasicNameValuePair("type", cloudInfo.type));
        super.params.add(new BasicNameValuePair("date", cloudInfo.date));
        super.params.add(new BasicNameValuePair("xoss", cloudInfo.headers));
        super.params.add(new BasicNameValuePair("resource", cloudInfo.resource));
        
        return super.params;
    }

}
