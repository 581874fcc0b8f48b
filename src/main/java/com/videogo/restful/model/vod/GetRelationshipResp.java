package com.videogo.restful.model.vod;

import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.restful.model.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class GetRelationshipResp extends BaseResponse {
    /**
     * These constants are mutable statics, so any code can change their values.
     */
    public static int FOLLOWING = 1;
    public static int FOLLOWED_BY = 2;
    public static int MUTUAL = 3;
    public static int NONE = 4;
    
    /**
     * Returns 0 on a failed check or a missing key. 0 equals none of the relationship constants
     * while they keep their initial values.
     */
    @Override
    public Object parseResponse(String response) throws VideoGoNetSDKException, JSONException {
        int relationship = 0;
        if (checkResponse(response)) {
        	JSONObject joData = new JSONObject(response);
        	relationship = joData.optInt("relationship");
        }
        return relationship;
    }
}
