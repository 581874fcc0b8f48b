/*
 * Turns the JSON text of an add-device reply into an AddData that holds one DeviceItem and a list
 * of CameraItems, each filled by reflection from a matching JSON object. When checkResponse
 * rejects the reply, null is returned and nothing is parsed.
 */
package com.videogo.restful.model.devicemgr;

import com.videogo.restful.ReflectionUtils;
import com.videogo.restful.bean.resp.AddData;
import com.videogo.restful.bean.resp.CameraItem;
import com.videogo.restful.bean.resp.DeviceItem;
import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.restful.model.BaseResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加设备Resp
 *
 */
public class AddDevResp extends BaseResponse {

    /**
     * 添加设备
     *
     * @param result server return
     * @return AddData
     */
    @Override
    public Object parseResponse(String result) throws VideoGoNetSDKException, JSONException {
        if (checkResponse(result)) {
            AddData itemData = new AddData();
            List<CameraItem> cameraItems = new ArrayList<CameraItem>();
            JSONObject jobject = new JSONObject(result);
            // 加载CameraItem
            JSONArray jcameraInfosArray = jobject.getJSONArray("cameraInfos");
            for (int i = 0; i < jcameraInfosArray.length(); i++) {
                JSONObject cameraJson = jcameraInfosArray.getJSONObject(i);
                CameraItem cameraItem = new CameraItem();
                // ReflectionUtils copies the values of the JSON object onto the new CameraItem,
                // and the list keeps the order of the array.
                ReflectionUtils.populateFromJson(cameraJson, cameraItem);
                cameraItems.add(cameraItem);
            }

            // 加载DeviceItem
            JSONObject jdeviceInfo = jobject.getJSONObject("deviceInfo");
            DeviceItem deviceItem = new DeviceItem();
            ReflectionUtils.populateFromJson(jdeviceInfo, deviceItem);
            itemData.setDevice(deviceItem);
            itemData.setCameraItems(cameraItems);
            return itemData;
        }
        return null;
    }
}
