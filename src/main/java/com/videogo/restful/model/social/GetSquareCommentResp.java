/*
 * Parses a page of square comments: once checkResponse accepts the reply, each commentList element
 * is copied by reflection into a SquareCommentInfo. The response object itself is returned so
 * callers read the list through getComments, while a rejected reply yields null.
 */
package com.videogo.restful.model.social;

import com.videogo.restful.ReflectionUtils;
import com.videogo.restful.bean.resp.SquareCommentInfo;
import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.restful.model.BaseResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取广场评论返回类
 * */
public class GetSquareCommentResp extends BaseResponse {

	private List<SquareCommentInfo> comments;
	private int totalCount;

	@Override
	public Object parseResponse(String response) throws VideoGoNetSDKException, JSONException {
		if (checkResponse(response)) {
			JSONObject json = new JSONObject(response);
			totalCount = json.optInt("totalCount");
			JSONArray jsonStatuses = json.optJSONArray("commentList");
			// A fresh list is made on each accepted parse, so a missing commentList leaves an
			// empty list rather than the previous page.
			comments = new ArrayList<SquareCommentInfo>();
			if (jsonStatuses != null) {
				for (int i = 0; i < jsonStatuses.length(); i++) {
					JSONObject jsonStatuse = jsonStatuses.getJSONObject(i);
					SquareCommentInfo commentInfo = new SquareCommentInfo();
					ReflectionUtils.populateFromJson(jsonStatuse, commentInfo);
					comments.add(commentInfo);
				}
			}
			return this;
		} else {
			return null;
		}
	}

	/**
	 * Null until an accepted reply has been parsed.
	 */
	public List<SquareCommentInfo> getComments() {
		return comments;
	}
}
