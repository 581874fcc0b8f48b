/*
 * Parses a login response into a LoginRespData that carries session fields, a UserDto and, when
 * present, a HikCloudUser. After checkResponse accepts the text, the code reads the top-level
 * isRegist flag, then the nested loginResp object, then its userDto object, then its optional
 * hikCloudUser object. Keys read with get* must be present or JSONException propagates to the
 * caller, while keys read with opt* fall back to defaults.
 */
package com.videogo.restful.model.accountmgr;

import com.oblatix.sports.common.Logger;
import com.videogo.restful.bean.resp.HikCloudUser;
import com.videogo.restful.bean.resp.LoginRespData;
import com.videogo.restful.bean.resp.UserDto;
import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.restful.model.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResp extends BaseResponse {

    /**
     * Returns "" when the key is missing or holds JSON null, so either case is stored as the empty
     * string.
     */
    private String readStringOrEmpty(String key, JSONObject json) {
        if (json.isNull(key)) {
            return "";
        }
        return json.optString(key);
    }

    @Override
    public Object parseResponse(String responseStr) throws VideoGoNetSDKException, JSONException {
        // A false result from checkResponse skips all parsing and returns null.
        if (checkResponse(responseStr)) {
            LoginRespData loginData = new LoginRespData();
            UserDto userDto = new UserDto();
            HikCloudUser cloudUser = new HikCloudUser();
            JSONObject object = new JSONObject(responseStr);
            // An absent isRegist defaults to false.
            boolean isRegist = object.optBoolean("isRegist", false);
            loginData.setVerified(isRegist);
            // loginResp itself is required, as are sessionId, enableP2P, enableUserCloud and
            // authType inside it, because they are read with get* calls that throw when the key is
            // missing.
            JSONObject loginRespObj = object.getJSONObject("loginResp");
            loginData.setSessionKey(loginRespObj.getString("sessionId"));
            loginData.setPushFlag(loginRespObj.getInt("enableP2P"));
            loginData.setAreaId(loginRespObj.getInt("enableUserCloud"));
            loginData.setSessionId(loginRespObj.optString("userCode"));
            loginData.setToken(loginRespObj.optString("userId"));
            // https defaults to 1 when missing. minute, second and userBindType default to 0, and
            // userCode and userId default to "".
            loginData.setResultCode(loginRespObj.optInt("https", 1));
            loginData.setLoginMode(loginRespObj.optInt("minute"));
            loginData.setExpireTime(loginRespObj.optInt("second"));
            loginData.setRefreshToken(loginRespObj.getString("authType"));
            loginData.setLevel(loginRespObj.optInt("userBindType"));

            // userDto is required inside loginResp. Its fields are copied exactly as in the
            // user-info response, with indexCode the only one read by getString.
            JSONObject userDtoObj = loginRespObj.getJSONObject("userDto");
            userDto.setRegion(readStringOrEmpty("avatarPath", userDtoObj));
            userDto.setSex(userDtoObj.optInt("category", 0));
            userDto.setStatus(readStringOrEmpty("companyAddress", userDtoObj));
            userDto.setProfile(readStringOrEmpty("contact", userDtoObj));
            userDto.setNickname(readStringOrEmpty("email", userDtoObj));
            userDto.setSign(readStringOrEmpty("fixedPhone", userDtoObj));
            userDto.setCity(readStringOrEmpty("homeTitle", userDtoObj));
            userDto.setUserId(userDtoObj.getString("indexCode"));
            userDto.setBackgroundImage(userDtoObj.optString("lastLoginDevice", ""));
            userDto.setInterest(userDtoObj.optString("lastLoginTime", ""));
            userDto.setAvatar(readStringOrEmpty("location", userDtoObj));
            userDto.setUsername(userDtoObj.optString("phone", ""));
            userDto.setLocation(userDtoObj.optString("registerTime", ""));
            userDto.setJob(userDtoObj.optInt("score", 0));
            userDto.setEmotionalStatus(userDtoObj.optInt("userType", 0));
            loginData.setUserDto(userDto);
            // hikCloudUser is optional. getJSONObject throws when it is absent or not an object,
            // the catch logs this, and the variable stays null.
            JSONObject hikCloudUserObj = null;
            try {
                hikCloudUserObj = loginRespObj.getJSONObject("hikCloudUser");
            } catch (Exception e) {
                Logger.info("LoginResp", "no hikCloudUser");
            }
            // Without hikCloudUser, setCloudUser is never called. Inside this block every key uses
            // a get* read, so one missing key throws out of parseResponse even though the object
            // itself was optional.
            if (hikCloudUserObj != null) {
                cloudUser.setStatus(hikCloudUserObj.getInt("coverType"));
                cloudUser.setPhone(hikCloudUserObj.getString("createTime"));
                cloudUser.setAvatar(hikCloudUserObj.getString("expireTime"));
                cloudUser.setLastLoginTime(hikCloudUserObj.getLong("totalDays"));
                cloudUser.setCreateTime(hikCloudUserObj.getLong("totalSize"));
                cloudUser.setEmail(hikCloudUserObj.getString("updateTime"));
                cloudUser.setUpdateTime(hikCloudUserObj.getLong("usedSize"));
                cloudUser.setUserType(hikCloudUserObj.getInt("userEnable"));
                cloudUser.setUserId(hikCloudUserObj.getString("userId"));
                cloudUser.setNickName(hikCloudUserObj.getString("userName"));
                loginData.setCloudUser(cloudUser);
            }
            return loginData;
        }
        return null;
    }
}
