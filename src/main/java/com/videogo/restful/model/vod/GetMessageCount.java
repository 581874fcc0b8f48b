/*
 * Requests message counts for a type and parses the reply's message object into a MessageCount,
 * with one field per numeric key.
 */
package com.videogo.restful.model.vod;

import com.videogo.restful.annotation.JsonParam;
import com.videogo.restful.bean.BaseInfo;
import com.videogo.restful.bean.resp.MessageCount;
import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.restful.model.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMessageCount {
    private MessageCount messageCount = new MessageCount();

    public static class GetMessageCountResp extends BaseResponse {
        /**
         * Shared across calls. Each passed check overwrites its fields, and a failed check returns
         * it unchanged.
         */
        private MessageCount messageCount = new MessageCount();

        @Override
        public Object parseResponse(String response) throws VideoGoNetSDKException,
                JSONException {
            
            if (checkResponse(response)) {
                JSONObject jo = new JSONObject(response);
                JSONObject jobj = jo.optJSONObject("message");
                // With no message object, every count below becomes 0.
                if (jobj == null) {
                    jobj = new JSONObject();
                }
                // The keys are the strings "1" to "8" and "20" to "25". For example,
                // {"message":{"3":5,"21":2}} sets count3 to 5 and count21 to 2, and optInt's
                // default leaves the rest at 0.
                messageCount.count1 = jobj.optInt(String.valueOf(1));
                messageCount.count2 = jobj.optInt(String.valueOf(2));
                messageCount.count3 = jobj.optInt(String.valueOf(3));
                messageCount.count4 = jobj.optInt(String.valueOf(4));
                messageCount.count5 = jobj.optInt(String.valueOf(5));
                messageCount.count6 = jobj.optInt(String.valueOf(6));
                messageCount.count7 = jobj.optInt(String.valueOf(7));
                messageCount.count8 = jobj.optInt(String.valueOf(8));
                messageCount.count20 = jobj.optInt(String.valueOf(20));
                messageCount.count21 = jobj.optInt(String.valueOf(21));
                messageCount.count22 = jobj.optInt(String.valueOf(22));
                messageCount.count23 = jobj.optInt(String.valueOf(23));
                messageCount.count24 = jobj.optInt(String.valueOf(24));
                messageCount.count25 = jobj.optInt(String.valueOf(25));
            }

            return messageCount;
        }
    }

    public static class GetMessageCountParams extends BaseInfo {
        /**
         * Sent under the parameter name type.
         */
        @JsonParam(name = "type")
        public String messageType;
    }
}
