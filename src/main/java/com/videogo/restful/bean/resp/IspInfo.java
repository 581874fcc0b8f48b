package com.videogo.restful.bean.resp;

/**
 * ISP信息
 */
public class IspInfo {
}
