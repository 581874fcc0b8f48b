/*
 * Public list-query fields. sortOrder starts as the string "0", the other strings and extra start
 * null, and the ints start at 0.
 */
package com.videogo.restful.bean.req;

import com.videogo.restful.bean.BaseInfo;

public class GetVodListParams extends BaseInfo {
    public Object extra;
    public String keyword = null;
    public int pageNo;
    public int pageSize;
    public String sortOrder = "0";
    public String tag = null;
    public int type;
    public String userId = null;
}
