/*
 * Turns an accepted reply's "serverInfo" object into a HashMap of strings. A rejected reply yields
 * null.
 */
package com.videogo.restful.model.vod;

import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.restful.model.BaseResponse;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: GetUploadDomainPortsResp
 */
public class GetUploadDomainPortsResp extends BaseResponse
{
    @Override
    public Object parseResponse(String content) throws VideoGoNetSDKException, JSONException
    {
        if(checkResponse(content))
        {
            JSONObject responseJson = new JSONObject(content);
            // getJSONObject throws JSONException if "serverInfo" is absent or is not an object.
            JSONObject json = responseJson.getJSONObject("serverInfo");
            return parseServerInfo(json);
        }
        return null;
    }
    
    /**
     * Copies up to three keys, each under the name it has in the JSON, and skips any that are
     * missing. For example, {"domain":"host","httpPort":"80"} gives a two-entry map. An empty
     * object or a null argument gives an empty map, not null.
     */
    public static HashMap<String, String> parseServerInfo(JSONObject json) throws JSONException
    {
        HashMap<String, String> result = new HashMap<String, String>();
        if(json !=null)
        {
            if(json.has("domain"))
            {
                result.put("domain", json.getString("domain"));
            }
            if(json.has("httpPort"))
            {
                result.put("httpPort", json.getString("httpPort"));
            }
            if(json.has("httspPort"))
            {
                result.put("httspPort", json.getString("httspPort"));
            }
        }
        return result;
        
    }
}
