/*
 * Builds the form parameters for posting a comment on a video. The common parameters come first,
 * then five fields read from an AddVodComment bean.
 */
package com.videogo.restful.model.vod;

import com.videogo.restful.bean.BaseInfo;
import com.videogo.restful.bean.req.AddVodComment;
import com.videogo.restful.model.BaseRequest;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 添加评论
 */
public class AddVodCommentReq extends BaseRequest {
    /**
     * bi must be an AddVodComment, or the cast throws ClassCastException. topicName is sent from
     * replyContent, and replyTo and replyCommentId come from replyUserId and parentId.
     */
    public List<NameValuePair> buildParams(BaseInfo bi) {
        addCommonParams(bi);
        AddVodComment beanReq = (AddVodComment) bi;
        params.add(new BasicNameValuePair("videoId", beanReq.videoId));
        params.add(new BasicNameValuePair("topicName", beanReq.replyContent));
        params.add(new BasicNameValuePair("replyTo", beanReq.replyUserId));
        params.add(new BasicNameValuePair("replyCommentId", beanReq.parentId));
        params.add(new BasicNameValuePair("content", beanReq.content));
        return params;
    }
}
