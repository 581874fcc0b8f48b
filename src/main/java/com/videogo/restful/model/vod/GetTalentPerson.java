/*
 * Parses a talent-user reply into a List of TalentUserInformation, each with its recent videos,
 * and declares the paging fields for the request. parseResponse accepts the text through
 * checkResponse, takes the "list" array and passes it to parseTalentPersons. For each person, that
 * method first fills vodList from the person's "lastVideo" array through parseLastVideos, then
 * runs the person object through ReflectionUtils.populateFromJson. A rejected reply yields null,
 * and an accepted reply with an empty list yields an empty list.
 */
package com.videogo.restful.model.vod;

import com.videogo.restful.ReflectionUtils;
import com.videogo.restful.annotation.JsonParam;
import com.videogo.restful.bean.BaseInfo;
import com.videogo.restful.bean.resp.TalentUserInformation;
import com.videogo.restful.bean.resp.VodInfo;
import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.restful.model.BaseResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetTalentPerson {
    
    /**
     * GetTalentPersonResp
     */
    public static class GetTalentPersonResp extends BaseResponse
    {
        
        @Override
        public Object parseResponse(String content) throws VideoGoNetSDKException, JSONException
        {
            if (checkResponse(content))
            {
                JSONObject json = new JSONObject(content);
                // getJSONArray throws JSONException if "list" is absent or is not an array, so no
                // partial result is returned.
                JSONArray talentPersonArray = json.getJSONArray("list");
                
                return parseTalentPersons(talentPersonArray);
            }

            return null;
        }
        
        private static List<TalentUserInformation> parseTalentPersons(JSONArray talentPersonArray) throws JSONException
        {
            List<TalentUserInformation> talentPersonList = new ArrayList<TalentUserInformation>();
            
            if (talentPersonArray != null)
            {
                for (int i = 0; i < talentPersonArray.length(); i++)
                {
                    TalentUserInformation userInfo = new TalentUserInformation();
                    JSONObject personJson = talentPersonArray.getJSONObject(i);
                    // getJSONArray throws when any one person lacks "lastVideo", and that ends the
                    // whole parse, not just that entry.
                    userInfo.vodList = parseLastVideos(personJson.getJSONArray("lastVideo"));
                    ReflectionUtils.populateFromJson(personJson, userInfo);
                    talentPersonList.add(userInfo);
                }
            }
            return talentPersonList;
        }
        
        private static List<VodInfo> parseLastVideos(JSONArray array) throws JSONException
        {
            // Always returns a list: a null array gives an empty one.
            List<VodInfo> videoList = new ArrayList<VodInfo>();
            if (array != null)
            {
                for (int i = 0; i < array.length(); i++)
                {
                    VodInfo vodInfo = new VodInfo();
                    ReflectionUtils.populateFromJson(array.getJSONObject(i), vodInfo);
                    videoList.add(vodInfo);
                }
            }
            return videoList;
        }
        
    }
    

    public static class GetTalentPersonParams extends BaseInfo
    {
        @JsonParam(name = "pageStart")
        public int pageStart;
        
        @JsonParam(name = "pageSize")
        public int pageSize;
    }

}
