/* Stand-in for the Aliyun OSS Android client (outside code, not served): com.aliyun.mbaas.oss.callback.GetMetaCallback, the callback of a metadata request. */
package com.aliyun.mbaas.oss.callback;

import java.util.Map;

public abstract class GetMetaCallback implements OSSCallback {

    public abstract void a(String objectKey, Map<String, String> meta);
}
