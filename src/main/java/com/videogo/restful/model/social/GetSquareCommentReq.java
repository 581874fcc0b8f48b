/*
 * Builds the paged request for a square's comments from a GetSquareComment, appending the square
 * id, page start, page size and createtime values after the shared parameters.
 */
package com.videogo.restful.model.social;

import com.videogo.restful.bean.BaseInfo;
import com.videogo.restful.bean.req.GetSquareComment;
import com.videogo.restful.model.BaseRequest;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 获取广场评论请求类
 * */
public class GetSquareCommentReq extends BaseRequest {

	public List<NameValuePair> buildParams(BaseInfo info) {
		addCommonParams(info);
		// Any other BaseInfo subtype fails this cast with ClassCastException.
		GetSquareComment getSquareComment = (GetSquareComment) info;
		// String.valueOf turns each getter's value into its text form, so a page size of 20 is
		// sent as "20".
		params.add(new BasicNameValuePair("squareId", String.valueOf(getSquareComment.getSquareId())));
		params.add(new BasicNameValuePair("pageStart", String.valueOf(getSquareComment.getPageNo())));
		params.add(new BasicNameValuePair("pageSize", String.valueOf(getSquareComment.getPageSize())));
		params.add(new BasicNameValuePair("createtime", String.valueOf(getSquareComment.getLastId())));
		return params;
	}

}
