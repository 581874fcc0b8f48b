/* Stand-in for the Aliyun OSS Android client (outside code, not served): com.aliyun.mbaas.oss.request.b, a bucket: the tree's ClientConfig under the name the
 * app uses. */
package com.aliyun.mbaas.oss.request;

public class b extends ClientConfig {
    public b(String bucketName) {
        super(bucketName);
    }
}
