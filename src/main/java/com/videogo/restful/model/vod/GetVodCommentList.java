/*
 * Parses a comment-list reply into VodCommentInfo objects and declares the request's paging
 * fields. parseResponse keeps its results in two instance fields. totalCount comes from optInt and
 * is 0 when absent. commentList is rebuilt as a new list on each accepted reply, with one
 * VodCommentInfo per element of "commentList", each run through ReflectionUtils.populateFromJson.
 * Only commentList is returned.
 */
package com.videogo.restful.model.vod;

import com.videogo.restful.ReflectionUtils;
import com.videogo.restful.annotation.JsonField;
import com.videogo.restful.annotation.JsonParam;
import com.videogo.restful.bean.BaseInfo;
import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.restful.model.BaseResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetVodCommentList {
    

    /**
     * GetVodCommentListResp
     */
    public static class GetVodCommentListResp extends BaseResponse
    {
        private int totalCount;
        /**
         * Null until the first accepted reply. A rejected reply leaves it unchanged, so a reused
         * instance returns its previous list and a fresh one returns null.
         */
        private List<VodCommentInfo> commentList;
        
        @Override
        public Object parseResponse(String content) throws VideoGoNetSDKException, JSONException
        {
            if (checkResponse(content))
            {
        		JSONObject jsonObject = new JSONObject(content);
        		totalCount = jsonObject.optInt("totalCount");
        		JSONArray commentArray = jsonObject.optJSONArray("commentList");
        		commentList = new ArrayList<VodCommentInfo>();
        		// A missing or non-array "commentList" leaves the new list empty instead of
        		// throwing.
        		if(commentArray != null)
        		{
        			for(int i = 0; i < commentArray.length(); i++)
        			{
        				JSONObject commentJsonObject = commentArray.getJSONObject(i);
        				VodCommentInfo comment = new VodCommentInfo();
        				ReflectionUtils.populateFromJson(commentJsonObject, comment);
        				commentList.add(comment);
        			}
        		}
            }

            return commentList;
        }
        
    }
    
    @JsonField
    public static class VodCommentInfo
    {
        
        @JsonField(name = "commentId")
        public String commentId;
        
        @JsonField(name = "createTime")
        public long createTime;
        
        @JsonField(name = "topicId")
        public String topicId;
        
        @JsonField(name = "topicName")
        public String topicName;
        
        @JsonField(name = "reviewer")
        public String reviewer;

        @JsonField(name = "reviewerUserId")
        public String reviewerUserId;

        @JsonField(name = "nickname")
        public String nickname;

        @JsonField(name = "avatarPath")
        public String avatarPath;
        
        /**
         * Has the same type as the enclosing class, so a comment can carry the comment it replies
         * to.
         */
        @JsonField(name = "replyUserComment")
        public VodCommentInfo replyUserComment;
        
        @JsonField(name = "content")
        public String content;
    }

    public static class GetVodCommentListParams extends BaseInfo
    {
        @JsonParam(name = "videoId")
        public String videoId;
        
        /**
         * Sent under the lowercase key "createtime", which differs from the field name.
         */
        @JsonParam(name = "createtime")
        public long createTime;

        @JsonParam(name = "pageStart")
        public int pageStart;

        @JsonParam(name = "pageSize")
        public int pageSize;
    }
}
