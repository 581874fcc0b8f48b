/* Stand-in for the Aliyun OSS Android client (outside code, not served): com.aliyun.mbaas.oss.callback.GetBytesCallback, the callbacks of a download to memory. */
package com.aliyun.mbaas.oss.callback;

public abstract class GetBytesCallback implements OSSCallback {

    /** the object's bytes */
    public abstract void a(String objectKey, byte[] data);
}
