/* Stand-in for the Aliyun OSS Android client (outside code, not served): com.aliyun.mbaas.oss.callback.SaveCallback, the callbacks of an upload. */
package com.aliyun.mbaas.oss.callback;

public abstract class SaveCallback implements OSSCallback {

    /** the object is stored */
    public abstract void a(String objectKey);

    @Override
    public abstract void a(String objectKey, int current, int total);
}
