/*
 * Builds the parameters for the view-count request: the shared parameters plus one videoId entry
 * taken from a CountInfo.
 */
package com.videogo.restful.model.social;

import com.videogo.restful.bean.BaseInfo;
import com.videogo.restful.bean.req.CountInfo;
import com.videogo.restful.model.BaseRequest;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AddViewdCountReq extends BaseRequest {
	public List<NameValuePair> buildParams(final BaseInfo info) {
		addCommonParams(info);
		// Any other BaseInfo subtype fails this cast with ClassCastException.
		CountInfo countInfo = (CountInfo) info;
		params.add(new BasicNameValuePair("videoId", "" + countInfo.getCount()));
		return params;
	}
}
