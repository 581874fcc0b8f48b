/*
 * Holds the fields of a server response header as optional wrappers. It reads them through getters
 * that substitute a default when a field is absent. toString builds its log line from those
 * getters, so absent fields appear with their default values.
 */
package com.sina.sinalivesdk.refactor.messages;

public class ResponseHeader {
    private LongField tid;
    private LongField previousTid;
    private IntField type;
    private IntField proto;
    private LongField timestamp;
    private IntField errorCode;
    private IntField flag;
    private LongField targetUid;
    private StringField captchaInfo;
    private LongField seqId;
    private StringField errorMsg;
    private LongField syncVersion;
    private IntField channel;
    private LongField requestTid;
    private StringField requestId;

    /**
     * Each getter dereferences its wrapper, so the wrapper must exist even when the field is
     * absent. The two tid getters default to 0, the other numeric getters to -1, and the string
     * getters to an empty string. For example, flag with present false and value 4 reads as -1.
     */
    public long getTid(){return tid.present ? tid.value : 0;}
    public long getPreviousTid(){return previousTid.present ? previousTid.value : 0;}
    /**
     * An absent error code reads as -1 rather than 0, so callers can tell a missing code from a
     * zero code.
     */
    public int getErrorCode(){return errorCode.present ? errorCode.value : -1;}
    public long getTimestamp(){return timestamp.present ? timestamp.value : -1;}
    public String getCaptchaInfo(){return captchaInfo.present ? captchaInfo.value : "";}
    public int getType(){return type.present ? type.value : -1;}
    public int getProto(){return proto.present ? proto.value : -1;}
    public int getFlag(){return flag.present ? flag.value : -1;}
    public long getTargetUid(){return targetUid.present ? targetUid.value : -1;}
    public long getSeqId(){return seqId.present ? seqId.value : -1;}
    public long getSyncVersion(){return syncVersion.present ? syncVersion.value : -1;}
    public int getChannel(){return channel.present ? channel.value : -1;}
    public long getRequestTid(){return requestTid.present ? requestTid.value : -1;}
    public String getRequestId(){return requestId.present ? requestId.value : "";}

    @Override
    public String toString() {
        // error_msg is read straight from its wrapper rather than through a getter, so its value
        // prints even when present is false.
        return "tid : " + getTid() +
                " previous_tid : " + getPreviousTid() +
                " error_code : " + getErrorCode() +
                " error_msg : " + errorMsg.value +
                " type : " + getType() +
                " proto : " + getProto() +
                " timestamp : " + getTimestamp() +
                " flag : " + getFlag() +
                " target_uid : " + getTargetUid() +
                " captcha_info : " + getCaptchaInfo() +
                " seq_id : " + getSeqId() +
                " sync_version : " + getSyncVersion() +
                " channel : " + getChannel() +
                " request_tid : " + getRequestTid() +
                " requestId: " + getRequestId();
    }
}
