package com.videogo.restful.bean.resp;

import android.os.Parcel;
import android.os.Parcelable;

public class RemoteVersion implements Parcelable {
    private String version;
    /**
     * Starts at -1 until set or read from a parcel.
     */
    private int versionCode = -1;
    private long fileSize;
    private String md5;
    private String releaseNote;
    private String downloadUrl;

    /**
     * Empty constructor for building an instance through the setters.
     */
    public RemoteVersion() {

    }
    /**
     * Must read in exactly the order writeToParcel writes: version, versionCode, releaseNote,
     * fileSize, md5, downloadUrl. Changing one side alone shifts every later field.
     */
    protected RemoteVersion(Parcel in) {
        this.version = in.readString();
        this.versionCode = in.readInt();
        this.releaseNote = in.readString();
        this.fileSize = in.readLong();
        this.md5 = in.readString();
        this.downloadUrl = in.readString();
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setReleaseNote(String releaseNote) {
        this.releaseNote = releaseNote;
    }

    public String getReleaseNote() {
        return releaseNote;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public long getFileSize() {
        return fileSize;
    }



    public String getMd5() {
        return md5;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must stay in step with the Parcel constructor above.
        dest.writeString(this.version);
        dest.writeInt(this.versionCode);
        dest.writeString(this.releaseNote);
        dest.writeLong(this.fileSize);
        dest.writeString(this.md5);
        dest.writeString(this.downloadUrl);
    }

    public static final Creator<RemoteVersion> CREATOR = new Creator<RemoteVersion>() {
        @Override
        public RemoteVersion createFromParcel(Parcel source) {
            return new RemoteVersion(source);
        }

        @Override
        public RemoteVersion[] newArray(int size) {
            // Returns an array filled with nulls, as Parcelable requires.
            return new RemoteVersion[size];
        }
    };
}
