package com.videogo.restful.bean.req;

import com.videogo.restful.bean.BaseInfo;

/**
 * cloudType defaults to 0 and every string field starts null until assigned.
 */
public class UpLoadAliCloudInfo extends BaseInfo {
    public String type;
    public String method;
    public String md5;
    public int cloudType;
    public String headers;
    public String date;
    public String resource;
}
