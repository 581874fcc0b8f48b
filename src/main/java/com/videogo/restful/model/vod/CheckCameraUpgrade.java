/*
 * Defines the request fields and the reply parser for asking whether a camera has an upgrade. The
 * parameters bean carries camera type, version and device version. The parser hands the raw
 * upgradeInfo JSON to DeviceUpgradeChecker and also fills a CameraUpgradeInfo from it.
 */
package com.videogo.restful.model.vod;

import com.oblatix.sports.device.utils.DeviceUpgradeChecker;
import com.videogo.restful.ReflectionUtils;
import com.videogo.restful.annotation.JsonParam;
import com.videogo.restful.bean.BaseInfo;
import com.videogo.restful.bean.resp.CameraUpgradeInfo;
import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.restful.model.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckCameraUpgrade {
	public static class CheckCameraUpgradeParams extends BaseInfo {
        @JsonParam(name = "cameraType")
        public String cameraType;
        
        @JsonParam(name = "version")
        public String version;
        
        @JsonParam(name = "deviceVersion")
        public String deviceVersion;

    }

    public static class CheckCameraUpgradeResp extends BaseResponse {
        @Override
        public Object parseResponse(String response) throws VideoGoNetSDKException, JSONException {
            CameraUpgradeInfo info = null;
            if (checkResponse(response)) {
                // A failed check returns null. A passed check with no upgradeInfo object still
                // returns an empty, unfilled CameraUpgradeInfo.
                info = new CameraUpgradeInfo();
                JSONObject joData = new JSONObject(response);
                JSONObject joCamera = joData.optJSONObject("upgradeInfo");
                if (joCamera != null) {
                	//saveUpgradeInfo
                	DeviceUpgradeChecker.getInstance().saveUpgradeInfo(joCamera.toString());
                    ReflectionUtils.populateFromJson(joCamera, info);
                }
            }
            return info;
        }
    }
    
}
