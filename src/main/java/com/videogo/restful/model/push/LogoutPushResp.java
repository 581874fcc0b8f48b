/*
 * Passes the reply to the checkResponse of PushResponse and returns null in both branches, so only
 * that call can raise the declared exceptions.
 */
package com.videogo.restful.model.push;

import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.restful.model.PushResponse;

import org.json.JSONException;

/**
 * 注销当前设备Resp
 * 
 */
public class LogoutPushResp extends PushResponse {
	/**
	 * 注销当前设备
	 * 
	 * @param result
	 *            server return
	 * @return Object
	 */
	@Override
	public Object parseResponse(String result) throws VideoGoNetSDKException,
			JSONException {
		if (checkResponse(result)) {
			return null;
		}
		return null;
	}

}
