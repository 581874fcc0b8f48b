package com.videogo.restful.bean.resp;

/**
 * A video of the top list (GetVodTopListResp).
 */
public class VideoInfo extends BaseVideoInfo {
}
