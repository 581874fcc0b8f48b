/*
 * Turns the reply to an add-like request into a Boolean that is true only when checkResponse
 * accepts the reply and its resultDes field equals success, ignoring case.
 */
package com.videogo.restful.model.social;

import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.restful.model.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *添加广场赞返回类
 * */
public class AddSquareLikeResp extends BaseResponse {

	@Override
	public Object parseResponse(String response) throws VideoGoNetSDKException, JSONException {
		return parseSuccess(response);
	}

	public Boolean parseSuccess(String response) throws VideoGoNetSDKException, JSONException {
		if (checkResponse(response)) {
			JSONObject json = new JSONObject(response);
			// A missing resultDes becomes the empty string, so the answer is false rather than an
			// exception.
			String result = json.optString("resultDes", "");
			if (result.equalsIgnoreCase("success")) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}
}
