/*
 * Declares the paging and ordering fields pageStart, pageSize and orderBy for a paged, ordered
 * video-list request.
 */
package com.videogo.restful.model.vod;

import com.videogo.restful.annotation.JsonParam;
import com.videogo.restful.bean.BaseInfo;

public class GetMyVideoList {

    public static class GetMyVideoListParams extends BaseInfo {
        @JsonParam(name = "pageStart")
        public int pageStart;

        @JsonParam(name = "pageSize")
        public int pageSize;

        @JsonParam(name = "orderBy")
        public int orderBy;

    }
}
