/*
 * Builds the relationship-lookup parameters: the common parameters, then the userId of a
 * Relationship bean. bi must be a Relationship, or the cast throws.
 */
package com.videogo.restful.model.vod;

import com.videogo.restful.bean.BaseInfo;
import com.videogo.restful.bean.req.Relationship;
import com.videogo.restful.model.BaseRequest;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetRelationshipReq extends BaseRequest {
    public List<NameValuePair> buildParams(BaseInfo bi) {
        addCommonParams(bi);
        Relationship beanReq = (Relationship) bi;
        params.add(new BasicNameValuePair("userId", beanReq.userId));
        return params;
    }
}
