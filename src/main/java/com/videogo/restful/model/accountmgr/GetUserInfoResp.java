/*
 * Turns a user-info response into a UserDto. Once checkResponse accepts the text, the nested
 * "user" object is read key by key into the DTO setters. readStringOrEmpty is used for the keys
 * that may be absent or JSON null.
 */
package com.videogo.restful.model.accountmgr;

import com.videogo.restful.bean.resp.UserDto;
import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.restful.model.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserInfoResp extends BaseResponse {

    /**
     * isNull is true both when the key is missing and when its value is JSON null, so either case
     * yields "" and never reaches optString.
     */
    private String readStringOrEmpty(String key, JSONObject json) {
        if (json.isNull(key)) {
            return "";
        }
        return json.optString(key);
    }

    @Override
    public Object parseResponse(String responseStr) throws VideoGoNetSDKException, JSONException {
        // When checkResponse returns false, nothing is parsed and the caller gets null.
        if (checkResponse(responseStr)) {
            JSONObject json = new JSONObject(responseStr);
            // getJSONObject throws JSONException if "user" is missing or is not an object, so such
            // a response fails rather than producing an empty DTO.
            JSONObject userObject = json.getJSONObject("user");
            UserDto userDto = new UserDto();
            userDto.setRegion(readStringOrEmpty("avatarPath", userObject));
            userDto.setSex(userObject.optInt("category", 0));
            userDto.setStatus(readStringOrEmpty("companyAddress", userObject));
            userDto.setProfile(readStringOrEmpty("contact", userObject));
            userDto.setNickname(readStringOrEmpty("email", userObject));
            userDto.setSign(readStringOrEmpty("fixedPhone", userObject));
            userDto.setCity(readStringOrEmpty("homeTitle", userObject));
            // indexCode is the only key in "user" read with getString, so it must be present.
            // Every other key falls back to "" or 0 when absent.
            userDto.setUserId(userObject.getString("indexCode"));
            userDto.setBackgroundImage(userObject.optString("lastLoginDevice", ""));
            userDto.setInterest(userObject.optString("lastLoginTime", ""));
            userDto.setAvatar(readStringOrEmpty("location", userObject));
            userDto.setUsername(userObject.optString("phone", ""));
            userDto.setLocation(userObject.optString("registerTime", ""));
            userDto.setJob(userObject.optInt("score", 0));
            userDto.setEmotionalStatus(userObject.optInt("userType", 0));
            return userDto;
        }
        return null;
    }
}
