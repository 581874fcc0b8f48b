/*
 * Request type inheriting user id -1 and an empty token; it adds no members.
 */
package com.sina.sinalivesdk.request;

public class LikeRequest extends BaseUserRequest {
}
