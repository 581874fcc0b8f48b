/* Stand-in for the Aliyun OSS Android client (outside code, not served): com.aliyun.mbaas.oss.callback.GetFileCallback, the callbacks of a download to a file. */
package com.aliyun.mbaas.oss.callback;

public abstract class GetFileCallback implements OSSCallback {

    /** the object is in the file at filePath */
    public abstract void a(String objectKey, String filePath);
}
