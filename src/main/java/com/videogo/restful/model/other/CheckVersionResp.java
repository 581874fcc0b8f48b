/*
 * Parses a version-check reply into a RemoteVersion read from the nested "versionResp" object.
 * When checkResponse rejects the reply, null is returned.
 */
package com.videogo.restful.model.other;

import com.videogo.restful.bean.resp.RemoteVersion;
import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.restful.model.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检测版本Resp
 * 
 */
public class CheckVersionResp extends BaseResponse {

	/**
	 * 检测版本
	 * 
	 * @param result
	 *            server return
	 * @return RemoteVersion
	 */
	@Override
	public Object parseResponse(String result) throws VideoGoNetSDKException,
			JSONException {
		if (checkResponse(result)) {
			JSONObject jobject = new JSONObject(result);
			// This throws JSONException if "versionResp" is missing, while every field inside it
			// is optional.
			JSONObject version = jobject.getJSONObject("versionResp");
			RemoteVersion remoteVersion = new RemoteVersion();
			// The opt reads default to 0 or "" for absent keys, so a file size of 0 or an empty
			// download URL can mean that the key was not sent.
			remoteVersion.setFileSize(version.optLong("updataSize"));
			remoteVersion.setDownloadUrl(version.optString("updataUrl"));
			remoteVersion.setChangeLog(version.optString("changeLog"));
			remoteVersion.setVersion(version.optString("newestVersion"));
			remoteVersion.setMd5(version.optString("option1"));
			remoteVersion.setUpdateType(version.optInt("updateType"));
			return remoteVersion;
		}
		return null;
	}
}
