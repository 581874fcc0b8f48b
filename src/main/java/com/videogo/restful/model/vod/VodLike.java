/*
 * Pairs a request parameter bean with a response type. The bean carries one video id, serialized
 * under the JSON key "videoId". Parsing the response only runs the inherited checkResponse on the
 * raw text.
 */
package com.videogo.restful.model.vod;

import com.videogo.restful.annotation.JsonParam;
import com.videogo.restful.bean.BaseInfo;
import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.restful.model.BaseResponse;

import org.json.JSONException;

public class VodLike {

	public static class VodLikeParams extends BaseInfo {
		@JsonParam(name = "videoId")
		public String videoId;
	}

	public static class VodLikeResp extends BaseResponse {

		@Override
		public Object parseResponse(String result) throws VideoGoNetSDKException, JSONException {
			return checkResponse(result);
		}
	}

}
