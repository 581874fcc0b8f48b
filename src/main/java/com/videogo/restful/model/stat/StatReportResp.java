/*
 * Passes the stat report reply to checkResponse but discards its result and returns null, so
 * callers get no payload either way.
 */
package com.videogo.restful.model.stat;

import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.restful.model.BaseResponse;

import org.json.JSONException;

/**
 *上报返回类
 * */
public class StatReportResp extends BaseResponse {

	@Override
	public Object parseResponse(String response) throws VideoGoNetSDKException, JSONException {
		checkResponse(response);
		return null;
	}

}
