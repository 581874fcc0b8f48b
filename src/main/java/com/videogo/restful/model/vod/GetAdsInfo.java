/*
 * Pairs a request bean for fetching ads with a parser that turns the reply's ad array into AdInfo
 * objects filled by reflection.
 */
package com.videogo.restful.model.vod;

import com.oblatix.sports.Ad.AdInfo;
import com.videogo.restful.ReflectionUtils;
import com.videogo.restful.annotation.JsonParam;
import com.videogo.restful.bean.BaseInfo;
import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.restful.model.BaseResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAdsInfo {

    /**
     * Both fields have defaults, so an instance can be sent without setting them; JsonParam names
     * them nop and tm.
     */
    public static class GetAdsInfoReq extends BaseInfo {

        @JsonParam(name = "nop")
        public String padding = "";
        
        @JsonParam(name = "tm")
        public int timestamp = 0;
    }

    public static class GetAdsInfoResp extends BaseResponse {

        /**
         * Never returns null, because a null array yields an empty list. Each element must be a
         * JSON object, or getJSONObject throws JSONException.
         */
        private static List<AdInfo> parseAds(JSONArray jaAds) throws JSONException {

            List<AdInfo> ads = new ArrayList<AdInfo>();
            if (jaAds != null) {
                for (int i = 0; i < jaAds.length(); i++) {
                    AdInfo ad = new AdInfo();
                    JSONObject json = jaAds.getJSONObject(i);
                    
                	ReflectionUtils.populateFromJson(json, ad);
                    ads.add(ad);
                }
            }
            return ads;
        }

        @Override
        public Object parseResponse(String response) throws VideoGoNetSDKException, JSONException {
            // A failed check, a missing ad key and an empty array all return null. Callers
            // therefore get either null or a non-empty list.
            if (checkResponse(response)) {
                JSONObject jo = new JSONObject(response);
                JSONArray ja = jo.optJSONArray("ad");
                if (ja != null && ja.length() > 0) {
                    return parseAds(ja);
                }
            }
            return null;
        }
    }
}
