/*
 * Lets whoever holds this handle request cancellation by setting the AtomicBoolean it was given to
 * true.
 */
package com.aliyun.mbaas.oss.request;

import java.util.concurrent.atomic.AtomicBoolean;

public class CancelHandle {

    private AtomicBoolean flag;
    public CancelHandle(AtomicBoolean flag){
        this.flag = flag;
    }


    public void cancel(){
        flag.set(true);
    }
}
