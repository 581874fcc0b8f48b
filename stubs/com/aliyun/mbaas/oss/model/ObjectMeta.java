/* Stand-in for the Aliyun OSS Android client (outside code, not served): com.aliyun.mbaas.oss.model.ObjectMeta, an object's content type and user metadata. */
package com.aliyun.mbaas.oss.model;

import java.util.HashMap;
import java.util.Map;

public class ObjectMeta {

    private String contentType = "";
    private final Map<String, String> userMeta = new HashMap<String, String>();

    /** sets the content type */
    public void e(String contentType) {
        this.contentType = contentType;
    }

    public String getContentType() {
        return contentType;
    }

    /** the user metadata (x-oss-meta-*) */
    public Map<String, String> a() {
        return userMeta;
    }
}
