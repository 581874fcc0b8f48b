/*
 * Parcelable video push notice that adds a type, title, device id, thumbnail and url to the base
 * notice fields. writeToParcel writes the base fields, then the int type, then the four strings.
 * The Parcel constructor used by CREATOR reads them in that same sequence.
 */
package com.oblatix.sports.bean.push;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoNoticeInfo extends BaseNoticeInfo {
    public static final Parcelable.Creator<VideoNoticeInfo> CREATOR = new Parcelable.Creator<VideoNoticeInfo>() {
        @Override
        public VideoNoticeInfo createFromParcel(Parcel source) {
            return new VideoNoticeInfo(source);
        }

        @Override
        public VideoNoticeInfo[] newArray(int size) {
            return new VideoNoticeInfo[size];
        }
    };
    private String deviceId = null;
    private String thumbnail = null;
    private String title = null;
    private int type = 0;
    private String url = null;

    public VideoNoticeInfo() {
    }

    /**
     * Must mirror writeToParcel: super first, then type, title, deviceId, thumbnail and url. Any
     * mismatch assigns every following field the wrong value.
     */
    protected VideoNoticeInfo(Parcel source) {
        super(source);
        this.type = source.readInt();
        this.title = source.readString();
        this.deviceId = source.readString();
        this.thumbnail = source.readString();
        this.url = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.type);
        dest.writeString(this.title);
        dest.writeString(this.deviceId);
        dest.writeString(this.thumbnail);
        dest.writeString(this.url);
    }
}
