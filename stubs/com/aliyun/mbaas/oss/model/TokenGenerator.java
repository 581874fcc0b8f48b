/* Stand-in for the Aliyun OSS Android client (outside code, not served): com.aliyun.mbaas.oss.model.TokenGenerator, which the app implements to sign a request
 * (its Authorization value) from method, Content-MD5, Content-Type, Date, canonicalized headers and resource. */
package com.aliyun.mbaas.oss.model;

public abstract class TokenGenerator {
    public abstract String a(String method, String md5, String type, String date,
                             String canonicalizedHeaders, String canonicalizedResource);
}
