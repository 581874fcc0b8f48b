package com.videogo.restful.bean.resp;

/**
 * A video on demand as the square, person and talent lists give it.
 */
public class VodInfo extends BaseVideoInfo {
}
