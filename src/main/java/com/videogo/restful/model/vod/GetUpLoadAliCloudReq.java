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
     * params must be an UpLoadAliCloudInfo. Each value goes out under the server's key, not the
     * field name: for example, bucket is sent as "method". String fields are added as they are.
     */
    public List<NameValuePair> buildParams(BaseInfo params)
    {
        addCommonParams(params);
        
        UpLoadAliCloudInfo tempParames = (UpLoadAliCloudInfo)params;
        
        super.params.add(new BasicNameValuePair("cloudType", String.valueOf(tempParames.partNo)));
        super.params.add(new BasicNameValuePair("method", tempParames.bucket));
        super.params.add(new BasicNameValuePair("md5", tempParames.endpoint));
        super.params.add(new BasicNameValuePair("type", tempParames.accessKeyId));
        super.params.add(new BasicNameValuePair("date", tempParames.securityToken));
        super.params.add(new BasicNameValuePair("xoss", tempParames.objectKey));
        super.params.add(new BasicNameValuePair("resource", tempParames.uploadId));
        
        return super.params;
    }

}
