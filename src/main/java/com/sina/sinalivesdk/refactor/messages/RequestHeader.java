/*
 * Holds the header of an outgoing request as optional wrappers plus service credentials. It draws
 * transaction ids from one class-wide counter that is seeded when the class loads. getTag exposes
 * the request id, and toString prints every field on one line for logging.
 */
package com.sina.sinalivesdk.refactor.messages;

import com.sina.sinalivesdk.refactor.services.ServiceInfo;
import com.sina.sinalivesdk.util.LogUtil;

import java.util.concurrent.atomic.AtomicLong;

public class RequestHeader {
    private static AtomicLong transactionId;

    // transaction ids start at the current time, truncated to whole seconds
    static {
        // Dividing and then multiplying by 1000 drops the milliseconds, so 12345 becomes 12000, a
        // whole-second value.
        long time = System.currentTimeMillis() / 1000 * 1000;
        transactionId = new AtomicLong();
        transactionId.set(time);

        LogUtil.log("RequestHeader", "init transaction id with time:" + time);
    }

    protected LongField tid;
    private IntField type;
    private IntField proto;
    private IntField flag;
    private StringField captchaInfo;
    private StringField options;
    private ClientHeaders auxiliaries;
    private StringField accessTokenType;
    private StringField requestId;
    private ServiceInfo accessInfo;

    public String getTag() {
        // Returns the raw value even when present is false, and it throws if the requestId wrapper
        // itself is unset.
        return requestId.value;
    }

    @Override
    public String toString() {
        // Every wrapper and accessInfo is dereferenced directly, so all of them must be non-null
        // before this is called.
        return "tid : " + tid.value +
                "    type : " + type.value +
                "    proto : " + proto.value +
                "    flag : " + flag.value +
                "    captcha_info : " + captchaInfo.value +
                "    options : " + options.value +
                "    gdid : " + accessInfo.getGdid() +
                "    access_token : " + accessInfo.getAccessToken() +
                "    uid : " + accessInfo.getUid() +
                "    auxiliaries : " + auxiliaries.toString() +
                "    access_token_type: " + accessTokenType.value +
                "    requestId: " + requestId +
                "   ";
    }
}
