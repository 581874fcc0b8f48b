/* Stand-in for the Aliyun OSS Android client (outside code, not served): com.aliyun.mbaas.oss.model.c, the failure of an OSS request: the HTTP status (0 when
 * none came back), the server's error code and message. */
package com.aliyun.mbaas.oss.model;

public class c extends Exception {

    private final String objectKey;
    private final int status;
    private final String code;

    public c(String objectKey, int status, String code, String message, Throwable cause) {
        super(message, cause);
        this.objectKey = objectKey;
        this.status = status;
        this.code = code;
    }

    public String a() {
        return objectKey;
    }

    public int b() {
        return status;
    }

    public String c() {
        return code;
    }

    @Override
    public String toString() {
        return "OSS error [" + objectKey + "] status " + status + " " + code + ": " + getMessage();
    }
}
