/*
 * Parses a banner-list reply into VideoBanner objects and defines that type's JSON mapping.
 * parseResponse accepts the text through checkResponse, reads "list" and hands it to parseBanners,
 * which builds one VideoBanner per element through ReflectionUtils.populateFromJson. Because
 * "list" is read with optJSONArray, a missing list gives an empty result rather than an exception;
 * only a rejected reply gives null.
 */
package com.videogo.restful.model.vod;

import com.videogo.restful.ReflectionUtils;
import com.videogo.restful.annotation.JsonField;
import com.videogo.restful.bean.BaseInfo;
import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.restful.model.BaseResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetVideoBanner {
    
    /**
     * @ClassName: GetVideoBannerResp
     */
    public static class GetVideoBannerResp extends BaseResponse
    {

        @Override
        public Object parseResponse(String content) throws VideoGoNetSDKException, JSONException
        {
            if (checkResponse(content))
            {
                JSONObject json = new JSONObject(content);
                JSONArray videoBannerArray = json.optJSONArray("list");
                return parseBanners(videoBannerArray);
            }
            return null;
        }
        
        public static List<VideoBanner> parseBanners(JSONArray bannerArray) throws JSONException
        {
            List<VideoBanner> bannerList = new ArrayList<VideoBanner>();
            
            if (bannerArray != null)
            {
                for (int i = 0; i < bannerArray.length(); i++)
                {
                    VideoBanner bannerInfo = new VideoBanner();
                    ReflectionUtils.populateFromJson(bannerArray.getJSONObject(i), bannerInfo);
                    bannerList.add(bannerInfo);
                }
            }
            return bannerList;
        }
    }
    
    
    @JsonField
    public static class VideoBanner
    {
        
        @JsonField(name = "refId")
        public String refId;
        
        @JsonField(name = "url")
        public String url;
        
        @JsonField(name = "pic")
        public String picUrl;
        
        @JsonField(name = "type")
        public int bannerType;
        
        @JsonField(name = "urlShareTitle")
        public String shareTitle;
        
        @JsonField(name = "urlShareDesc")
        public String shareDesc;
        
        @JsonField(name = "urlShareCover")
        public String shareCoverUrl;
    }
    
    /**
     * Adds no fields, so the request carries only what BaseInfo holds.
     */
    public static class GetVideoBannerParams extends BaseInfo
    {

    }
}
