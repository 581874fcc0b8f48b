package com.videogo.restful.bean.resp;

/**
 * 客户端配置信息
 */
public class ConfigInfo {
}
