/*
 * Declares the target and type fields sent with a report request. The response returns
 * checkResponse's verdict on the reply, boxed as a Boolean, without reading any field of the JSON.
 */
package com.videogo.restful.model.vod;

import com.videogo.restful.annotation.JsonParam;
import com.videogo.restful.bean.BaseInfo;
import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.restful.model.BaseResponse;

import org.json.JSONException;

public class Report {
    
    /**
     * ReportResp
     */
    public static class ReportResp extends BaseResponse
    {
        
        @Override
        public Object parseResponse(String content) throws VideoGoNetSDKException, JSONException
        {
            boolean result = checkResponse(content);

            return result;
        }
    
        
    }
    

    public static class ReportParams extends BaseInfo
    {

        @JsonParam(name = "targetType")
        public int targetType;
        
        @JsonParam(name = "targetId")
        public String targetId;
        
        /**
         * Sent under the key "type", although the field is named reportType.
         */
        @JsonParam(name = "type")
        public int reportType;

    }
}
