/*
 * Builds the parameters for sharing a camera to the square from a SquareShareInfo: the shared
 * parameters and ten fixed entries, plus three timer entries added only when getPlayCount()
 * returns 1. Input of any other type gives null.
 */
package com.videogo.restful.model.social;

import com.videogo.restful.bean.BaseInfo;
import com.videogo.restful.bean.req.SquareShareInfo;
import com.videogo.restful.model.BaseRequest;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SquareShareReq extends BaseRequest {

	/**
	 * Holds the last info passed to buildParams; it is set only when the type check succeeds.
	 */
	private SquareShareInfo squareShareInfo;

	public List<NameValuePair> buildParams(BaseInfo info) {
		addCommonParams(info);
		if (info instanceof SquareShareInfo) {
			squareShareInfo = (SquareShareInfo) info;

			params.add(new BasicNameValuePair("cameraId", squareShareInfo.getTitle()));
			params.add(new BasicNameValuePair("deviceSerial", squareShareInfo.getLink()));
			params.add(new BasicNameValuePair("channelNo", "" + squareShareInfo.getCategory()));
			params.add(new BasicNameValuePair("validateCode", squareShareInfo.getImageUrl()));
			params.add(new BasicNameValuePair("title", squareShareInfo.getSummary()));
			params.add(new BasicNameValuePair("description", squareShareInfo.getSource()));
			params.add(new BasicNameValuePair("tag", squareShareInfo.getExtra()));
			params.add(new BasicNameValuePair("channel", String.valueOf(squareShareInfo.getShareStatus())));
			params.add(new BasicNameValuePair("isOpenSound", "" + squareShareInfo.getDuration()));
			// timerEnabled carries the same getPlayCount() value tested below, so the three timer
			// pairs are present exactly when it is sent as 1.
			params.add(new BasicNameValuePair("timerEnabled", "" + squareShareInfo.getPlayCount()));
			// timer parameters are only sent when the timer is enabled
			if (squareShareInfo.getPlayCount() == 1) {
				params.add(new BasicNameValuePair("timerPeriod", squareShareInfo.getVideoId()));
				params.add(new BasicNameValuePair("timerStart", squareShareInfo.getShareId()));
				params.add(new BasicNameValuePair("timerEnd", squareShareInfo.getCoverUrl()));
			}
			return params;
		} else {
			// addCommonParams has already run on info before this null is returned.
			return null;
		}
	}

}
