/*
 * Builds logout parameters from the common parameters alone, with no subtype check on baseInfo and
 * no null return path.
 */
package com.videogo.restful.model.accountmgr;

import com.videogo.restful.bean.BaseInfo;
import com.videogo.restful.model.BaseRequest;

import java.util.List;

import org.apache.http.NameValuePair;

public class LogoutReq extends BaseRequest {

    public List<NameValuePair> buildLogoutParams(BaseInfo baseInfo) {
        addCommonParams(baseInfo);
        return params;
    }
}
