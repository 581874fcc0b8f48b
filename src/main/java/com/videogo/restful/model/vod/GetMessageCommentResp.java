/*
 * Reads the reply's list of comment messages into MessageComment objects. Id, content and type
 * come from each entry, and the video details come from its nested object.
 */
package com.videogo.restful.model.vod;

import com.videogo.restful.bean.resp.MessageComment;
import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.restful.model.BaseResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMessageCommentResp extends BaseResponse {
	/**
	 * Never cleared, so repeated parses on one instance append to the same list and return it.
	 */
	private List<MessageComment> comments = new ArrayList<MessageComment>();

	@Override
	public Object parseResponse(String response) throws VideoGoNetSDKException,
			JSONException {
		if (checkResponse(response)) {
			JSONObject jo = new JSONObject(response);
			// getJSONArray throws JSONException when list is missing, and getString does the same
			// for a missing id or content.
			JSONArray jsona = jo.getJSONArray("list");
			for (int i = 0; i < jsona.length(); i++) {
				MessageComment comment = new MessageComment();
				JSONObject jobj = jsona.getJSONObject(i);
				comment.id = jobj.getString("id");
				comment.content = jobj.getString("content");
				comment.objectType = jobj.optInt("objectType");
				JSONObject videoJson = jobj.optJSONObject("object");
				// A missing object is swapped for an empty one, so the optString reads below give
				// empty strings instead of dereferencing null.
				if (videoJson == null) {
					videoJson = new JSONObject();
				}
				comment.videoCoverUrl = videoJson.optString("videoCoverUrl");
				comment.ownerAvatar = videoJson.optString("ownerAvatar");
				comment.nickname = videoJson.optString("nickname");
				comment.videoFileUrl = videoJson.optString("videoFileUrl");
				comment.videoId = videoJson.optString("videoId");
				comments.add(comment);
			}
		}

		return comments;
	}
}
