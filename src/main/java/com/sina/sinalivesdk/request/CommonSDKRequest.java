/*
 * Request type that starts with resultCode 0 and status -1 and adds no members.
 */
package com.sina.sinalivesdk.request;

public class CommonSDKRequest extends BaseRequest {
}
