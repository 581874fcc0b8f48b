package com.videogo.restful.bean.resp;

/**
 * FTP信息
 */
public class Ftpinfo {
}
