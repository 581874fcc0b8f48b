/*
 * Holds one camera entry from a JSON response, and can be passed between Android components as a
 * Parcel. Each annotated field names the JSON key it is filled from. The protected constructor
 * reads values in exactly the order writeToParcel writes them. Any field that is added, removed or
 * retyped must change both methods at the same position, or every later value shifts.
 */
package com.videogo.restful.bean.resp;

import android.os.Parcel;
import android.os.Parcelable;

import com.videogo.restful.annotation.JsonField;

public class SquareCameraInfo implements Parcelable {

    /**
     * JSON key id fills cameraId, which is also the first value in the parcel layout.
     */
    @JsonField(name = "id")
    private int cameraId;

    @JsonField(name = "serial")
    private String serial;

    @JsonField(name = "subSerail")
    private String subSerial;

    @JsonField(name = "dasId")
    private String dasId;

    @JsonField(name = "md5Serial")
    private String md5Serial;

    @JsonField(name = "channelNo")
    private int channelNo;

    @JsonField(name = "type")
    private int type;

    @JsonField(name = "name")
    private String name;

    @JsonField(name = "vtduAddr")
    private String vtduAddr;

    @JsonField(name = "vtduPort")
    private int vtduPort;

    @JsonField(name = "hlsAddr")
    private String hlsAddr;

    @JsonField(name = "hlsPort")
    private int hlsPort;

    @JsonField(name = "casIp")
    private String casIp;

    @JsonField(name = "casPort")
    private int casPort;

    @JsonField(name = "maskIp")
    private String maskIp;

    @JsonField(name = "videoLevel")
    private int videoLevel;

    @JsonField(name = "status")
    private int status;

    @JsonField(name = "privacyStatus")
    private int privacyStatus;

    @JsonField(name = "netType")
    private int netType;

    @JsonField(name = "upnp")
    private int upnp;

    @JsonField(name = "version")
    private String version;

    @JsonField(name = "releaseVersion")
    private String releaseVersion;

    @JsonField(name = "deviceType")
    private String deviceType;

    @JsonField(name = "squareCategory")
    private String squareCategory;

    @JsonField(name = "userId")
    private String userId;

    @JsonField(name = "indexCode")
    private String indexCode;

    @JsonField(name = "category")
    private String category;

    @JsonField(name = "address")
    private String address;

    @JsonField(name = "description")
    private String description;

    @JsonField(name = "longitude")
    private String longitude;

    @JsonField(name = "latitude")
    private String latitude;

    @JsonField(name = "viewedCount")
    private int viewedCount;

    @JsonField(name = "likeCount")
    private int likeCount;

    @JsonField(name = "gmtCreate")
    private String gmtCreate;

    @JsonField(name = "gmtModified")
    private String gmtModified;

    @JsonField(name = "cameraName")
    private String cameraName;

    @JsonField(name = "remarkCount")
    private int remarkCount;

    @JsonField(name = "avatarPath")
    private String avatarPath;

    @JsonField(name = "timerEnabled")
    private int timerEnabled;

    @JsonField(name = "timerPeriod")
    private String timerPeriod;

    @JsonField(name = "timerStart")
    private String timerStart;

    @JsonField(name = "timerEnd")
    private String timerEnd;

    private String extraInfo;

    /**
     * Android calls this Creator to rebuild instances: createFromParcel hands off to parseParcel,
     * which calls the protected constructor, and newArray hands off to createArray. The overridden
     * methods return Object because the anonymous class uses the raw Creator type, so the typed
     * helpers serve only as delegates.
     */
    public static final Creator<SquareCameraInfo> CREATOR = new Creator() {
        public SquareCameraInfo parseParcel(Parcel parcel) {
            return new SquareCameraInfo(parcel);
        }

        public SquareCameraInfo[] createArray(int i) {
            return new SquareCameraInfo[i];
        }

        @Override
        public Object createFromParcel(Parcel in) {
            return parseParcel(in);
        }

        @Override
        public Object[] newArray(int size) {
            return createArray(size);
        }
    };

    /**
     * Leaves every int at 0 and every String at null.
     */
    public SquareCameraInfo() {

    }

    /**
     * Restores fields in the same sequence writeToParcel used: ints with readInt and strings with
     * readString, which gives back null where null was written. For example, the first value is
     * cameraId and the last is extraInfo. Swapping two reads of the same type would silently
     * exchange their values, and mixing an int read with a string read would misalign everything
     * after it.
     */
    protected SquareCameraInfo(Parcel in) {
        cameraId = in.readInt();
        serial = in.readString();
        subSerial = in.readString();
        dasId = in.readString();
        md5Serial = in.readString();
        channelNo = in.readInt();
        type = in.readInt();
        name = in.readString();
        vtduAddr = in.readString();
        vtduPort = in.readInt();
        hlsAddr = in.readString();
        hlsPort = in.readInt();
        casIp = in.readString();
        casPort = in.readInt();
        maskIp = in.readString();
        videoLevel = in.readInt();
        status = in.readInt();
        privacyStatus = in.readInt();
        netType = in.readInt();
        upnp = in.readInt();
        version = in.readString();
        releaseVersion = in.readString();
        deviceType = in.readString();
        squareCategory = in.readString();
        userId = in.readString();
        indexCode = in.readString();
        category = in.readString();
        address = in.readString();
        description = in.readString();
        longitude = in.readString();
        latitude = in.readString();
        viewedCount = in.readInt();
        likeCount = in.readInt();
        gmtCreate = in.readString();
        gmtModified = in.readString();
        cameraName = in.readString();
        remarkCount = in.readInt();
        avatarPath = in.readString();
        timerEnabled = in.readInt();
        timerPeriod = in.readString();
        timerStart = in.readString();
        timerEnd = in.readString();
        extraInfo = in.readString();
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field in the order the protected constructor reads them; flags is not used.
     * Ports, counts and status codes go as ints and all other values as strings.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cameraId);
        dest.writeString(serial);
        dest.writeString(subSerial);
        dest.writeString(dasId);
        dest.writeString(md5Serial);
        dest.writeInt(channelNo);
        dest.writeInt(type);
        dest.writeString(name);
        dest.writeString(vtduAddr);
        dest.writeInt(vtduPort);
        dest.writeString(hlsAddr);
        dest.writeInt(hlsPort);
        dest.writeString(casIp);
        dest.writeInt(casPort);
        dest.writeString(maskIp);
        dest.writeInt(videoLevel);
        dest.writeInt(status);
        dest.writeInt(privacyStatus);
        dest.writeInt(netType);
        dest.writeInt(upnp);
        dest.writeString(version);
        dest.writeString(releaseVersion);
        dest.writeString(deviceType);
        dest.writeString(squareCategory);
        dest.writeString(userId);
        dest.writeString(indexCode);
        dest.writeString(category);
        dest.writeString(address);
        dest.writeString(description);
        dest.writeString(longitude);
        dest.writeString(latitude);
        dest.writeInt(viewedCount);
        dest.writeInt(likeCount);
        dest.writeString(gmtCreate);
        dest.writeString(gmtModified);
        dest.writeString(cameraName);
        dest.writeInt(remarkCount);
        dest.writeString(avatarPath);
        dest.writeInt(timerEnabled);
        dest.writeString(timerPeriod);
        dest.writeString(timerStart);
        dest.writeString(timerEnd);
        dest.writeString(extraInfo);
    }
}
