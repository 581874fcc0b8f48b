package com.oblatix.sports.bean.push;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A type 6 push notice. Its extra data is the notice's target: the page to open for a link
 * notice (22), the video's id for a video notice (23).
 */
public class V21AddNoticeInfo extends BaseNoticeInfo {
    public static final Parcelable.Creator<V21AddNoticeInfo> CREATOR = new Parcelable.Creator<V21AddNoticeInfo>() {
        @Override
        public V21AddNoticeInfo createFromParcel(Parcel source) {
            return new V21AddNoticeInfo(source);
        }

        @Override
        public V21AddNoticeInfo[] newArray(int size) {
            return new V21AddNoticeInfo[size];
        }
    };

    public V21AddNoticeInfo() {
    }

    protected V21AddNoticeInfo(Parcel source) {
        super(source);
    }

    public String getForwardUrl() {
        return getExtraData();
    }

    public String getVideoId() {
        return getExtraData();
    }
}
