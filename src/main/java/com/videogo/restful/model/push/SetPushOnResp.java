/*
 * Returns the boolean verdict of checkResponse, boxed as the parsed object, so callers read
 * success or failure from the return value.
 */
package com.videogo.restful.model.push;

import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.restful.model.BaseResponse;

import org.json.JSONException;

/**
 * 设置推送开关状态Resp定义项
 * 这里没有任何数据返回,只是告诉sdk这次设置是否成功
 * 
 */
public class SetPushOnResp extends BaseResponse {
	/**
	 * 设置推送开关状态
	 * 
	 * @param result
	 *            server return
	 * @return 是否设置成功
	 */
	@Override
	public Object parseResponse(String result) throws VideoGoNetSDKException,
			JSONException {
		return checkResponse(result);
	}

}
