/*
 * Adds a user id that defaults to -1 and a token that defaults to empty.
 */
package com.sina.sinalivesdk.request;

public abstract class BaseUserRequest extends BaseRequest {

    private long userId;

    private String userToken;

    public BaseUserRequest() {
        userId = -1;
        userToken = "";
    }
}
