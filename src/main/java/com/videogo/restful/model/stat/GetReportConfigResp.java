/*
 * Turns an accepted reply into a StatReportConfigInfo holding its gather and gatherInterval
 * values; a rejected reply gives null.
 */
package com.videogo.restful.model.stat;

import com.videogo.restful.bean.resp.StatReportConfigInfo;
import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.restful.model.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取上报配置返回类
 * 
 */
public class GetReportConfigResp extends BaseResponse {

	@Override
	public Object parseResponse(String response) throws VideoGoNetSDKException, JSONException {
		if (checkResponse(response)) {
			JSONObject json = new JSONObject(response);
			StatReportConfigInfo statReportConfigInfo = new StatReportConfigInfo();
			// optInt yields 0 for a missing or non-numeric field, so a body without these keys
			// produces a config with both values 0.
			statReportConfigInfo.setGather(json.optInt("gather"));
			statReportConfigInfo.setGatherInterval(json.optInt("gatherInterval"));
			return statReportConfigInfo;
		} else {
			return null;
		}
	}

}
