/*
 * Builds the parameters for a bind SMS code request by appending the account and password of a
 * GetSmsBind after the common parameters.
 */
package com.videogo.restful.model.other;

import com.videogo.restful.bean.BaseInfo;
import com.videogo.restful.bean.req.GetSmsBind;
import com.videogo.restful.model.BaseRequest;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 获取绑定手机认证码Req
 * 
 */
public class GetSmsCodeForBindReq extends BaseRequest {

	/**
	 * Keeps the last GetSmsBind seen; it is set only when the cast succeeds.
	 */
	private GetSmsBind smsBind;

	/**
	 * 获取绑定手机认证码
	 * 
	 * @param info
	 *            GetSmsBind
	 * @return params
	 */
	public List<NameValuePair> buildGetSmsCodeForBindParams(BaseInfo info) {
		addCommonParams(info);

		// A null info or another type returns null, with the common step already done.
		if (info instanceof GetSmsBind) {
			smsBind = (GetSmsBind) info;
			params.add(new BasicNameValuePair("account", smsBind.getAccount()));
			params.add(new BasicNameValuePair("password", smsBind.getPassword()));
			return params;
		}
		return null;
	}

}
