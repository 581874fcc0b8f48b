/*
 * Builds the parameters for fetching a square camera's video from a GetSquareCameraInfo, adding
 * its device serial and channel number after the shared parameters.
 */
package com.videogo.restful.model.social;

import com.videogo.restful.bean.BaseInfo;
import com.videogo.restful.bean.req.GetSquareCameraInfo;
import com.videogo.restful.model.BaseRequest;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 获取广场视频请求类
 * */
public class GetSquareCameraReq extends BaseRequest {

	private GetSquareCameraInfo getSquareCameraInfo;

	public List<NameValuePair> buildParams(BaseInfo info) {
		addCommonParams(info);
		// A wrong info type yields null instead of a ClassCastException, though addCommonParams
		// has already run on it.
		if (info instanceof GetSquareCameraInfo) {
			getSquareCameraInfo = (GetSquareCameraInfo) info;
			params.add(new BasicNameValuePair("deviceSerial", getSquareCameraInfo.getDeviceSerial()));
			params.add(new BasicNameValuePair("channelNo", "" + getSquareCameraInfo.getChannelNo()));
			return params;
		} else {
			return null;
		}
	}

}
