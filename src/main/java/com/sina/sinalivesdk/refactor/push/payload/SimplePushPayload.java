/*
 * Final concrete payload type that adds nothing to its base.
 */
package com.sina.sinalivesdk.refactor.push.payload;

public final class SimplePushPayload extends PushPayload {}
