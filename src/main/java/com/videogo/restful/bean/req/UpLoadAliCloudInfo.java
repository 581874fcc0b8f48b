package com.videogo.restful.bean.req;

import com.videogo.restful.bean.BaseInfo;

/**
 * partNo defaults to 0 and every string field starts null until assigned.
 */
public class UpLoadAliCloudInfo extends BaseInfo {
    public String accessKeyId;
    public String bucket;
    public String endpoint;
    public int partNo;
    public String objectKey;
    public String securityToken;
    public String uploadId;
}
