/*
 * Builds the parameters for an image verification code request: common parameters, then
 * "indexcode" from a GetImageCode.
 */
package com.videogo.restful.model.other;

import com.videogo.restful.bean.BaseInfo;
import com.videogo.restful.bean.req.GetImageCode;
import com.videogo.restful.model.BaseRequest;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 获取图片验证码Req
 * 
 */
public class GetImageCodeReq extends BaseRequest {
	/**
	 * Keeps the last GetImageCode cast from info; it is assigned only on the matching branch.
	 */
	private GetImageCode imageCodeInfo;

	/**
	 * 获取图片验证码
	 * 
	 * @param info
	 *            GetImageCode
	 * @return params
	 */
	public List<NameValuePair> buildGetImageCodeParams(BaseInfo info) {
		addCommonParams(info);

		// Null or any other info type returns null, after the common parameters were already
		// added.
		if (info instanceof GetImageCode) {
			imageCodeInfo = (GetImageCode) info;
			params.add(new BasicNameValuePair("indexcode", imageCodeInfo.getIndexCode()));
			return params;
		}
		return null;
	}

}
