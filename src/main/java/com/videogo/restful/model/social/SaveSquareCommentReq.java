/*
 * Builds the parameters for posting a square comment from a SaveSquareComment, adding squareId,
 * replyId and content pairs after the shared parameters.
 */
package com.videogo.restful.model.social;

import com.videogo.restful.bean.BaseInfo;
import com.videogo.restful.bean.req.SaveSquareComment;
import com.videogo.restful.model.BaseRequest;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 撰写广场评论请求类
 * 
 */
public class SaveSquareCommentReq extends BaseRequest {

	public List<NameValuePair> buildParams(BaseInfo info) {
		addCommonParams(info);
		// Any other BaseInfo subtype fails this cast with ClassCastException.
		SaveSquareComment saveSquareComment = (SaveSquareComment) info;
		params.add(new BasicNameValuePair("squareId", String.valueOf(saveSquareComment.getCommentType())));
		params.add(new BasicNameValuePair("replyId", saveSquareComment.getContent()));
		params.add(new BasicNameValuePair("content", saveSquareComment.getPicUrl()));
		return params;
	}

}
