/*
 * Builds the form parameters for a video-list query from a GetVodListParams, after the common
 * parameters. Several keys differ from the field names: pageNo goes as "pageStart", type as
 * "orderBy", sortOrder as "category", tag as "username" and keyword as "subCategory".
 */
package com.videogo.restful.model.vod;

import com.videogo.restful.bean.BaseInfo;
import com.videogo.restful.bean.req.GetVodListParams;
import com.videogo.restful.model.BaseRequest;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetVodListReq extends BaseRequest
{
    
    public List<NameValuePair> buildParams(BaseInfo params)
    {
        addCommonParams(params);
        
        GetVodListParams para = (GetVodListParams)params;

        super.params.add(new BasicNameValuePair("pageStart", String.valueOf(para.pageNo)));
        super.params.add(new BasicNameValuePair("pageSize", String.valueOf(para.pageSize)));
        super.params.add(new BasicNameValuePair("orderBy", String.valueOf(para.type)));
        super.params.add(new BasicNameValuePair("category", para.sortOrder));
        // type picks the key that carries extra. With type 2 and extra 1500 the pair is
        // "createtime"="1500"; with any other type it is "hot"="1500".
        if(para.type == 2)
        {
            super.params.add(new BasicNameValuePair("createtime", String.valueOf(para.extra)));
        }
        else
        {
            super.params.add(new BasicNameValuePair("hot", String.valueOf(para.extra)));
        }
        
        // tag, userId and keyword are optional and are left out when null.
        if(para.tag != null)
        {
            super.params.add(new BasicNameValuePair("username", para.tag));
        }
        
        if(para.userId != null)
        {
            super.params.add(new BasicNameValuePair("userId", para.userId));
        }
        
        if (para.keyword != null)
        {
            super.params.add(new BasicNameValuePair("subCategory", para.keyword));
        }

        return super.params;
    }
}
