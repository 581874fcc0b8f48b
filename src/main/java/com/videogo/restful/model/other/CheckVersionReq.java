/*
 * Builds the parameters for a version check, which sends only the common parameters.
 */
package com.videogo.restful.model.other;

import com.videogo.restful.bean.BaseInfo;
import com.videogo.restful.model.BaseRequest;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 检测版本Req
 * 
 */
public class CheckVersionReq extends BaseRequest {
    /**
     * 检测版本
     * 
     * @param info BaseInfo
     * @return params
     */
    public List<NameValuePair> buildCheckVersionParams(BaseInfo info) {
        // There is no type test, so any BaseInfo is accepted and the params list is returned
        // instead of null.
        addCommonParams(info);
        return params;
    }

}
