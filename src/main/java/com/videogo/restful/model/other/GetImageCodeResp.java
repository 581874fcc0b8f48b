package com.videogo.restful.model.other;

import com.videogo.restful.model.BaseResponse;

/**
 * 获取图片验证码Resp
 * 
 */
public class GetImageCodeResp extends BaseResponse {
	/**
	 * 获取图片验证码
	 * 
	 * @param result
	 *            server return
	 * @return null
	 */
	@Override
	public Object parseResponse(String result) {
		// The body is never parsed or checked; callers always get null.
		return null;// don not use result
	}
}
