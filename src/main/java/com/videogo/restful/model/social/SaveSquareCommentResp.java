/*
 * Parses the reply to posting a square comment into the saved SquareCommentInfo, filled by
 * reflection from the reply's comment object.
 */
package com.videogo.restful.model.social;

import com.videogo.restful.ReflectionUtils;
import com.videogo.restful.bean.resp.SquareCommentInfo;
import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.restful.model.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 撰写广场评论返回类
 */
public class SaveSquareCommentResp extends BaseResponse {

	@Override
	public Object parseResponse(String response) throws VideoGoNetSDKException, JSONException {
		return parseComment(response);
	}

	public SquareCommentInfo parseComment(String response) throws VideoGoNetSDKException, JSONException {
		if (checkResponse(response)) {
			JSONObject json = new JSONObject(response);
			// optJSONObject returns null when comment is absent or not an object, so an accepted
			// reply without it ends in null, the same as a rejected one.
			JSONObject jsonInfo = json.optJSONObject("comment");
			if (jsonInfo != null) {
				SquareCommentInfo commentInfo = new SquareCommentInfo();
				ReflectionUtils.populateFromJson(jsonInfo, commentInfo);
				return commentInfo;
			}
		}
		return null;
	}
}
