/*
 * Builds a request from the common parameters plus "serverType", which is read through
 * getServerType and turned into text with String.valueOf.
 */
package com.videogo.restful.model.vod;

import com.videogo.restful.bean.BaseInfo;
import com.videogo.restful.bean.req.vod.UploadVideoDomainPorts;
import com.videogo.restful.model.BaseRequest;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetUploadDomainPortReq extends BaseRequest 
{

    public List<NameValuePair> buildParams(BaseInfo params)
    {
        addCommonParams(params);
        // Passing any other BaseInfo subtype throws ClassCastException here.
        UploadVideoDomainPorts domainPorts = (UploadVideoDomainPorts)params;
        super.params.add(new BasicNameValuePair("serverType", String.valueOf(domainPorts.getServerType())));
        
        return super.params;
    }
}
