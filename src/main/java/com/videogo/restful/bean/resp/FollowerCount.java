package com.videogo.restful.bean.resp;

/**
 * New and total followers of the user.
 */
public class FollowerCount {
    public int newCount;
    public int totalCount;
}
