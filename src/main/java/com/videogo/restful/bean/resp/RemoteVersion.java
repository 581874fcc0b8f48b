/*
 * Holds an app update description and carries it between Android components as a Parcelable.
 * writeToParcel flattens the six fields, and CREATOR rebuilds an equal object through the Parcel
 * constructor.
 */
package com.videogo.restful.bean.resp;

import android.os.Parcel;
import android.os.Parcelable;

public class RemoteVersion implements Parcelable {
    private String version;
    /**
     * Starts at -1, so an object built with the no-argument constructor and no setUpdateType call
     * reports -1, not 0. A parcelled copy carries the current value, -1 included.
     */
    private int updateType = -1;
    private long fileSize;
    private String changeLog;
    private String downloadUrl;
    private String md5;

    /**
     * Leaves every field at its default: updateType at -1, fileSize at 0 and the strings null.
     */
    public RemoteVersion() {

    }
    /**
     * Must read in exactly the order writeToParcel writes: version, updateType, downloadUrl,
     * fileSize, changeLog, md5. Changing one side alone shifts every later field.
     */
    protected RemoteVersion(Parcel in) {
        this.version = in.readString();
        this.updateType = in.readInt();
        this.downloadUrl = in.readString();
        this.fileSize = in.readLong();
        this.changeLog = in.readString();
        this.md5 = in.readString();
    }

    public String getMd5() {
        return md5;
    }

    public void setUpdateType(int updateType) {
        this.updateType = updateType;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getUpdateType() {
        return updateType;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setChangeLog(String changeLog) {
        this.changeLog = changeLog;
    }

    @Override
    public int describeContents() {
        // Returning 0 tells Parcelable that no file descriptors are written.
        return 0;
    }

    public long getFileSize() {
        return fileSize;
    }



    public String getChangeLog() {
        return changeLog;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so null strings come back as null after the round trip.
        dest.writeString(this.version);
        dest.writeInt(this.updateType);
        dest.writeString(this.downloadUrl);
        dest.writeLong(this.fileSize);
        dest.writeString(this.changeLog);
        dest.writeString(this.md5);
    }

    /**
     * Android looks up this public static field, named exactly CREATOR, to unparcel the class;
     * renaming it breaks that.
     */
    public static final Creator<RemoteVersion> CREATOR = new Creator<RemoteVersion>() {
        @Override
        public RemoteVersion createFromParcel(Parcel source) {
            return new RemoteVersion(source);
        }

        @Override
        public RemoteVersion[] newArray(int size) {
            // Returns an array of the given size whose slots are all null.
            return new RemoteVersion[size];
        }
    };
}
