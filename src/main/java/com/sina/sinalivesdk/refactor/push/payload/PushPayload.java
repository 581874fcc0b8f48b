/*
 * Abstract base type for push payloads; it declares no members.
 */
package com.sina.sinalivesdk.refactor.push.payload;

public abstract class PushPayload {}
