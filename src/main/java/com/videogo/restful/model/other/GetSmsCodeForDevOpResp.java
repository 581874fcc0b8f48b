/*
 * Returns null whatever the reply holds. The reply still goes through checkResponse, which is the
 * only call that can raise the declared exceptions.
 */
package com.videogo.restful.model.other;

import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.restful.model.BaseResponse;

import org.json.JSONException;

/**
 * 获取云SDK设备相关操作的短信认证码
 * 
 */
public class GetSmsCodeForDevOpResp extends BaseResponse {

	/**
	 * 获取云SDK设备相关操作的短信认证码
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
