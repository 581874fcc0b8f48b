/*
 * Checks the reply to an OAuth bind call, returning a new empty OAuthBindResp as a success marker
 * when checkResponse accepts it and null otherwise.
 */
package com.videogo.restful.model.social;

import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.restful.model.BaseResponse;

import org.json.JSONException;

public class OAuthBindResp extends BaseResponse {

	@Override
	public Object parseResponse(String response) throws VideoGoNetSDKException, JSONException {
		if (checkResponse(response)) {
			return new OAuthBindResp();
		} else {
			return null;
		}
	}

}
