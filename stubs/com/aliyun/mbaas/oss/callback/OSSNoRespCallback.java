/* Stand-in for the Aliyun OSS Android client (outside code, not served): com.aliyun.mbaas.oss.callback.OSSNoRespCallback, the callback of a request with no body
 * (delete, copy). */
package com.aliyun.mbaas.oss.callback;

public abstract class OSSNoRespCallback implements OSSCallback {

    public abstract void a(String objectKey);
}
