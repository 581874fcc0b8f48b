/*
 * Reads the id of the squareCamera object from an accepted reply and returns it boxed as an
 * Integer; a rejected reply gives 0.
 */
package com.videogo.restful.model.social;

import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.restful.model.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取广场视频返回类
 * */
public class GetSquareCameraResp extends BaseResponse {

	@Override
	public Object parseResponse(String response) throws VideoGoNetSDKException, JSONException {
		int ret = 0;

		if (checkResponse(response)) {
			JSONObject json = new JSONObject(response);
			// getJSONObject and getInt throw JSONException if squareCamera or its id is absent.
			JSONObject squareCameraJson = json.getJSONObject("squareCamera");
			int cameraId = squareCameraJson.getInt("id");
			ret = cameraId;
		} else {
			ret = 0;
		}

		return ret;
	}
}
