/* Stand-in for the Weibo SDK's request parameters com.sina.weibo.sdk.net.d: the app key and the named values
 * of one request, sent as a form. */
package com.sina.weibo.sdk.net;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class d {

    private final String appKey;
    private final LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();

    public d(String appKey) {
        this.appKey = appKey;
    }

    public void a(String key, String value) {
        values.put(key, value);
    }

    public String a(String key) {
        return values.get(key);
    }

    /** form encoding, the app key as "source" */
    public String b() {
        StringBuilder sb = new StringBuilder();
        try {
            sb.append("source=").append(URLEncoder.encode(appKey == null ? "" : appKey, "UTF-8"));
            for (Map.Entry<String, String> e : values.entrySet()) {
                sb.append('&').append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
