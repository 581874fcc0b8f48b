/* Stand-in for the Aliyun OSS Android client (outside code, not served): com.aliyun.mbaas.oss.model.UploadRecorder, the saved state of a resumable upload:
 * upload id, last part, file offset, the file's modification time and the parts' ETags. */
package com.aliyun.mbaas.oss.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UploadRecorder implements Serializable {

    private String uploadId;
    private int partIndex;
    private long fileOffset;
    private long lastModified;
    private final ArrayList<a> parts = new ArrayList<a>();

    public String a() {
        return uploadId;
    }

    public void a(String uploadId) {
        this.uploadId = uploadId;
    }

    public int b() {
        return partIndex;
    }

    public void a(int partIndex) {
        this.partIndex = partIndex;
    }

    public long c() {
        return fileOffset;
    }

    public void a(long fileOffset) {
        this.fileOffset = fileOffset;
    }

    public long d() {
        return lastModified;
    }

    public void b(long lastModified) {
        this.lastModified = lastModified;
    }

    public List<a> e() {
        return parts;
    }

    /** one uploaded part: its number and ETag */
    public static class a implements Serializable {
        private final int partNumber;
        private final String etag;

        public a(int partNumber, String etag) {
            this.partNumber = partNumber;
            this.etag = etag;
        }

        public int a() {
            return partNumber;
        }

        public String b() {
            return etag;
        }
    }
}
