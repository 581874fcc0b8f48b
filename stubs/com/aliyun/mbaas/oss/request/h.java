/* Stand-in for the Aliyun OSS Android client (outside code, not served): com.aliyun.mbaas.oss.request.h, the handle of a running upload: the tree's CancelHandle
 * under the name the app uses. */
package com.aliyun.mbaas.oss.request;

import java.util.concurrent.atomic.AtomicBoolean;

public class h extends CancelHandle {
    public h(AtomicBoolean flag) {
        super(flag);
    }

    /** cancels the upload */
    public void a() {
        cancel();
    }
}
