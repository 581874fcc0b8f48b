/* Stand-in for the Aliyun OSS Android client (outside code, not served): com.aliyun.mbaas.oss.model.CallbackInputStream, a stream that reports the bytes read so
 * far to the callback's progress (from a start offset, out of a total) and stops with InterruptedIOException
 * once the cancel flag is set. */
package com.aliyun.mbaas.oss.model;

import com.aliyun.mbaas.oss.callback.OSSCallback;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.concurrent.atomic.AtomicBoolean;

public class CallbackInputStream extends FilterInputStream {

    private final String objectKey;
    private final OSSCallback callback;
    private final int total;
    private int current;
    private AtomicBoolean cancel;

    public CallbackInputStream(String objectKey, InputStream in, OSSCallback callback, int total) {
        this(objectKey, in, callback, 0, total);
    }

    public CallbackInputStream(String objectKey, InputStream in, OSSCallback callback, int offset, int total) {
        super(in);
        this.objectKey = objectKey;
        this.callback = callback;
        this.current = offset;
        this.total = total;
    }

    /** sets the cancel flag */
    public void a(AtomicBoolean cancel) {
        this.cancel = cancel;
    }

    private void check() throws InterruptedIOException {
        if (cancel != null && cancel.get()) {
            throw new InterruptedIOException("Canceled");
        }
    }

    @Override
    public int read() throws IOException {
        check();
        int b = super.read();
        if (b >= 0) {
            progress(1);
        }
        return b;
    }

    @Override
    public int read(byte[] buffer, int off, int len) throws IOException {
        check();
        int n = super.read(buffer, off, len);
        if (n > 0) {
            progress(n);
        }
        return n;
    }

    private void progress(int n) {
        current += n;
        if (callback != null) {
            callback.a(objectKey, current, total);
        }
    }
}
