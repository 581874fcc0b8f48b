package com.videogo.restful.bean.resp;

/**
 * 加载图片
 */

public class LoadImageResp {
}
