/* Stand-in for the Aliyun OSS Android client (outside code, not served): com.aliyun.mbaas.oss.request.c, bytes to upload to a bucket: the tree's ByteArrayUpload
 * under the name and calls the app uses. */
package com.aliyun.mbaas.oss.request;

import com.aliyun.mbaas.oss.callback.SaveCallback;

public class c extends ByteArrayUpload {
    public c(b bucket, String objectKey) {
        super(bucket, objectKey);
    }

    /** the bytes to upload and their content type */
    public void a(byte[] data, String contentType) {
        setData(data, contentType);
    }

    /** asks for an MD5 check of the upload: ByteArrayUpload decides it from its own flag */
    public void b() {
    }

    /** starts the upload in the background */
    public h b(SaveCallback callback) {
        putAsync(callback);
        return new h(getCancelFlag());
    }
}
