/*
 * Builds the parameters for a device lookup by serial: common parameters first, then
 * "deviceSerialNo" from a SearchInfo.
 */
package com.videogo.restful.model.devicemgr;

import com.videogo.restful.bean.BaseInfo;
import com.videogo.restful.bean.req.SearchInfo;
import com.videogo.restful.model.BaseRequest;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 通过序列号来查询设备信息Req
 * 
 */
public class SearchBySerialReq extends BaseRequest {

    /**
     * Keeps the last SearchInfo given; it is left unchanged when info is of another type.
     */
    private SearchInfo searchInfo;

    /**
     * 通过序列号来查询设备信息
     * 
     * @param info SearchInfo
     * @return params
     */
    public List<NameValuePair> buildSearchBySerialParams(BaseInfo info) {
        addCommonParams(info);

        // For null or non-SearchInfo input, null is returned after addCommonParams has already
        // run.
        if (info instanceof SearchInfo) {
            searchInfo = (SearchInfo) info;
            params.add(new BasicNameValuePair("deviceSerialNo", searchInfo.getDeviceSerial()));
            return params;
        }
        return null;
    }

}
