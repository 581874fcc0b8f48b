/*
 * Passes raw response text to a BaseResponse's own parser. Failures become VideoGoNetSDKException
 * with distinct numeric codes, and the response text is logged before each throw.
 */
package com.videogo.restful.parser;

import android.text.TextUtils;

import com.oblatix.sports.common.Logger;
import com.videogo.restful.RestClient;
import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.restful.model.BaseResponse;

import org.json.JSONException;

public class PaserProxy {

    public static Object parseResponse(String response, BaseResponse res) throws VideoGoNetSDKException{
        
    	// Empty or null text is reported as 99998 before any parsing, so res.parseResponse is not
    	// called on empty input here.
    	if (TextUtils.isEmpty(response)){
            Logger.error(RestClient.TAG, "errorcode = 99998;" + "response: " + response);
            throw new VideoGoNetSDKException("serv addr exception", 99998);
        }
        // A VideoGoNetSDKException thrown by res.parseResponse is not caught and reaches the
        // caller unchanged, as do runtime exceptions other than those caught below.
        try {
            return res.parseResponse(response);
        } catch (JSONException e) {
        	Logger.error(RestClient.TAG, "errorcode = 99993;" + "response: " + response);
        	e.printStackTrace();
            throw new VideoGoNetSDKException("serv addr exception", 99993);
        } catch (IllegalAccessError e){
        	Logger.error(RestClient.TAG, "errorcode = 99991;" + "response: " + response);
        	e.printStackTrace();
        	throw new VideoGoNetSDKException("serv addr exception", 99991);
        } 
    }
}
