package com.videogo.restful.bean.resp;

/**
 * 邀请信息
 */
public class InviteInfo {
}
