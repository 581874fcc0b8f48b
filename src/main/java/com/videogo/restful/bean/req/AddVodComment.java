/*
 * Public comment fields, all null until assigned, on top of the device serial inherited from
 * BaseDevInfo.
 */
package com.videogo.restful.bean.req;

public class AddVodComment extends BaseDevInfo {
    public String content;
    public String parentId;
    public String replyContent;
    public String replyUserId;
    public String videoId;
}
