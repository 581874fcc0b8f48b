/* Stand-in for the Aliyun OSS Android client (outside code, not served): com.aliyun.mbaas.oss.callback.OSSCallback: a request's failure, and its progress. */
package com.aliyun.mbaas.oss.callback;

import com.aliyun.mbaas.oss.model.c;

public interface OSSCallback {

    void a(String objectKey, c error);

    /** progress: bytes so far out of total */
    default void a(String objectKey, int current, int total) {
    }
}
