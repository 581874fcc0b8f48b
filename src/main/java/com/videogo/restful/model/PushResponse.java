/*
 * Response base for push calls, whose checkResponse accepts resultCode 1 as success instead of 0.
 */
package com.videogo.restful.model;

import com.oblatix.sports.common.Logger;
import com.videogo.restful.exception.VideoGoNetSDKException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口请求之后，返回值统一继承此类
 */
public abstract class PushResponse extends BaseResponse {

    private final static String TAG = Logger.tagFor(PushResponse.class);

    // push results report success as 1 and are stored offset by 20000
    @Override
    public boolean checkResponse(String result) throws VideoGoNetSDKException,
            JSONException {
        Logger.info(TAG, "reponse:" + result);
        final JSONObject jsonObject = new JSONObject(result);
        int rc = jsonObject.getInt("resultCode");
        String resultDes = jsonObject.optString("resultDes", "desc");
        // For example, rc 1 stores 20001 and returns true. rc 5 stores 20005 and throws with code
        // 100005, because the exception still uses the 100000 offset like BaseResponse.
        resultCode = rc + 20000;
        if (rc != 1) {
            throw new VideoGoNetSDKException(resultDes, rc + 100000);
        }
        return true;
    }
}
