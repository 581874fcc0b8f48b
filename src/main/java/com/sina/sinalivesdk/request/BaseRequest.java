/*
 * Serializable request base that starts with resultCode 0 and status -1.
 */
package com.sina.sinalivesdk.request;

import java.io.Serializable;

public abstract class BaseRequest implements Serializable {

    private int resultCode;

    private int status;

    public BaseRequest() {
        resultCode = 0;
        status = -1;
    }
}
