/*
 * Builds the parameters for liking a square camera: the shared request parameters, then the device
 * serial and channel number taken from a BaseCameraInfo.
 */
package com.videogo.restful.model.social;

import com.videogo.restful.bean.BaseInfo;
import com.videogo.restful.bean.req.BaseCameraInfo;
import com.videogo.restful.model.BaseRequest;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 添加广场赞请求类
 * */
public class AddSquareLikeReq extends BaseRequest {

	public List<NameValuePair> buildParams(BaseInfo info) {
		addCommonParams(info);
		// Any other BaseInfo subtype fails this cast with ClassCastException.
		BaseCameraInfo likeInfo = (BaseCameraInfo) info;
		params.add(new BasicNameValuePair("deviceSerial", likeInfo.getDeviceSerial()));
		params.add(new BasicNameValuePair("channelNo", String.valueOf(likeInfo.getChannelNo())));
		return params;
	}

}
