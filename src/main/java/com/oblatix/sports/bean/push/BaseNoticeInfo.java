package com.oblatix.sports.bean.push;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A push notice as AnalyzePushMessageManager parses it from the notification's extras: the
 * message type (4, 5 or 6), the notice id (field 1, which also tells the kind of notice), the
 * message text, and the extra data, extra param and additional param fields. Subclasses write
 * these fields first in their parcels.
 */
public abstract class BaseNoticeInfo implements Parcelable {
    private int messageType = 0;
    private int noticeId = 0;
    private String message = null;
    private String extraData = null;
    private String extraParam = null;
    private String additionalParam = null;

    public BaseNoticeInfo() {
    }

    protected BaseNoticeInfo(Parcel source) {
        this.messageType = source.readInt();
        this.noticeId = source.readInt();
        this.message = source.readString();
        this.extraData = source.readString();
        this.extraParam = source.readString();
        this.additionalParam = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.messageType);
        dest.writeInt(this.noticeId);
        dest.writeString(this.message);
        dest.writeString(this.extraData);
        dest.writeString(this.extraParam);
        dest.writeString(this.additionalParam);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setType(int messageType) {
        this.messageType = messageType;
    }

    /** The notice id, which names the kind of notice (e.g. 20 to 25 for type 6). */
    public int getNoticeType() {
        return noticeId;
    }

    public void setNoticeId(int noticeId) {
        this.noticeId = noticeId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public String getExtraParam() {
        return extraParam;
    }

    public void setExtraParam(String extraParam) {
        this.extraParam = extraParam;
    }

    public String getAdditionalParam() {
        return additionalParam;
    }

    public void setAdditionalParam(String additionalParam) {
        this.additionalParam = additionalParam;
    }
}
