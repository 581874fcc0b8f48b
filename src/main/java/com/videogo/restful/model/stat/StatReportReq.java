package com.videogo.restful.model.stat;

import com.videogo.restful.model.BaseRequest;

/**
 * 上报请求
 * 
 */
public class StatReportReq extends BaseRequest {

}
