/*
 * Parcelable push notice that adds a type, title, content and target id to the base notice fields.
 * writeToParcel writes the base fields first and then these four. The Parcel constructor, which
 * CREATOR uses to rebuild instances, reads them back in that same order.
 */
package com.oblatix.sports.bean.push;

import android.os.Parcel;
import android.os.Parcelable;

public class NoticeInfo extends BaseNoticeInfo {
    public static final Parcelable.Creator<NoticeInfo> CREATOR = new Parcelable.Creator<NoticeInfo>() {
        @Override
        public NoticeInfo createFromParcel(Parcel source) {
            return new NoticeInfo(source);
        }

        @Override
        public NoticeInfo[] newArray(int size) {
            return new NoticeInfo[size];
        }
    };
    private String content = null;
    private String targetId = null;
    private String title = null;
    private int type = 0;

    public NoticeInfo() {
    }

    /**
     * The read order must match writeToParcel exactly; reordering or adding a field shifts every
     * value after it.
     */
    protected NoticeInfo(Parcel source) {
        super(source);
        this.type = source.readInt();
        this.title = source.readString();
        this.content = source.readString();
        this.targetId = source.readString();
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
        dest.writeString(this.content);
        dest.writeString(this.targetId);
    }
}
