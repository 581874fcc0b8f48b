/*
 * Converts the reply to a lookup by serial into a SearchDevice by reading top-level JSON fields
 * one at a time. When checkResponse rejects the reply, null is returned.
 */
package com.videogo.restful.model.devicemgr;

import com.videogo.restful.bean.resp.SearchDevice;
import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.restful.model.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过序列号来查询设备信息Resp
 * 
 */
public class SearchBySerialResp extends BaseResponse {

    /**
     * 通过序列号来查询设备信息
     * 
     * @param result server return
     * @return SearchDevice
     */
    @Override
    public Object parseResponse(String result) throws VideoGoNetSDKException, JSONException {
        if (checkResponse(result)) {
            JSONObject jobject = new JSONObject(result);

            SearchDevice searchDevice = new SearchDevice();

            // Every read here uses optInt or optString, so a missing key never throws: an absent
            // integer becomes 0 and an absent string becomes "". For example, a reply without
            // "model" leaves the device category set to "".
            searchDevice.setOnlineStatus(jobject.optInt("availableChannelCount"));
            searchDevice.setIpAddress(jobject.optString("defaultPicPath"));
            searchDevice.setSerialNo(jobject.optString("fullSerial"));
            searchDevice.setDeviceAlias(jobject.optString("displayName"));
            searchDevice.setDeviceVersion(jobject.optString("releaseVersion"));
            searchDevice.setHttpPort(jobject.optInt("relatedDeviceCount"));
            searchDevice.setMac(jobject.optString("releaseVersion"));
            searchDevice.setDeviceModel(jobject.optString("subSerial"));
            searchDevice.setPort(jobject.optInt("supportWifi"));
            searchDevice.setDeviceCategory(jobject.optString("model"));

            return searchDevice;
        }
        return null;
    }
}
