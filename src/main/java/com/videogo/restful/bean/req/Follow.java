package com.videogo.restful.bean.req;

import com.videogo.restful.bean.BaseInfo;

/**
 * Pairs the action ("follow" or "unfollow") with followedUserId. Both are public and start null.
 */
public class Follow extends BaseInfo {
    public String followedUserId;
    public String action;
}
