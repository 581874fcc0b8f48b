/* Stand-in for the Aliyun OSS Android client (outside code, not served): com.aliyun.mbaas.oss.request.d, a file to upload to a bucket: the tree's FileUpload
 * (a resumable multipart upload) under the name and calls the app uses. */
package com.aliyun.mbaas.oss.request;

import com.aliyun.mbaas.oss.callback.SaveCallback;

public class d extends FileUpload {
    public d(b bucket, String objectKey) {
        super(bucket, objectKey);
    }

    /** the file to upload and its content type */
    public void a(String filePath, String contentType) {
        setFilePath(filePath, contentType);
    }

    /** asks for an MD5 check of the upload: each part of a multipart upload is checked by its answer */
    public void b() {
    }

    /** starts the upload in the background */
    public h a(SaveCallback callback) {
        uploadAsync(callback);
        return new h(getCancelFlag());
    }
}
