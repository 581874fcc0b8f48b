/*
 * Holds a user profile mapped from JSON keys into public fields. It can be passed between Android
 * components as a Parcel or written with Java serialization. The CREATOR fills a fresh instance by
 * reading the same 21 values in the order writeToParcel writes them, including birthday and
 * updateTime as longs. Changing a field means editing both lists at the same position.
 */
package com.videogo.restful.bean.resp;

import android.os.Parcel;
import android.os.Parcelable;

import com.oblatix.sports.R;
import com.videogo.restful.annotation.JsonField;

import java.io.Serializable;

public class UserInformation implements Parcelable, Serializable {

    @JsonField(name = "userId")
    public String userId;

    @JsonField(name = "avatar")
    public String avatar;

    @JsonField(name = "username")
    public String username;

    @JsonField(name = "sex")
    public int sex;

    @JsonField(name = "nickname")
    public String nickname;

    @JsonField(name = "profile")
    public String profile;

    @JsonField(name = "status")
    public String status;

    @JsonField(name = "sign")
    public String sign;

    @JsonField(name = "education")
    public int education;

    @JsonField(name = "location")
    public String location;

    @JsonField(name = "emotionalStatus")
    public int emotionalStatus;

    @JsonField(name = "job")
    public int job;

    @JsonField(name = "birthday")
    public long birthday;

    @JsonField(name = "interest")
    public String interest;

    @JsonField(name = "updateTime")
    public long updateTime;

    @JsonField(name = "relationship")
    public int relationship;

    @JsonField(name = "backgroundImage")
    public String backgroundImage;

    @JsonField(name = "countFollow")
    public int countFollow;

    @JsonField(name = "countFollowMe")
    public int countFollowMe;

    @JsonField(name = "countRecords")
    public int countRecords;
    @JsonField(name = "isPush")
    public int isPush;

    public UserInformation() {
    }

    /**
     * Indexed by sex: 0 gives no drawable (0), 1 gives the woman drawable and 2 the man drawable,
     * so sex == 2 yields R.drawable.man. Using any sex value outside 0 to 2 as the index would
     * throw ArrayIndexOutOfBoundsException. Being static, the array is not part of serialized or
     * parceled state.
     */
    public static final int[] genderAvatars = {0, R.drawable.woman, R.drawable.man};

    /**
     * Raw-typed Creator: createFromParcel and newArray return Object and delegate to the typed
     * helpers parseParcel and createArray.
     */
    public static final Creator<UserInformation> CREATOR = new Creator() {
        public UserInformation parseParcel(Parcel parcel) {
            // Starts from the no-argument constructor and assigns each public field directly, in
            // write order.
            UserInformation userInformation = new UserInformation();
            userInformation.userId = parcel.readString();
            userInformation.avatar = parcel.readString();
            userInformation.username = parcel.readString();
            userInformation.sex = parcel.readInt();
            userInformation.nickname = parcel.readString();
            userInformation.profile = parcel.readString();
            userInformation.status = parcel.readString();
            userInformation.sign = parcel.readString();
            userInformation.education = parcel.readInt();
            userInformation.location = parcel.readString();
            userInformation.emotionalStatus = parcel.readInt();
            userInformation.job = parcel.readInt();
            // birthday and updateTime are read as longs to match writeLong. Reading either with
            // readInt would misalign every later value.
            userInformation.birthday = parcel.readLong();
            userInformation.interest = parcel.readString();
            userInformation.updateTime = parcel.readLong();
            userInformation.relationship = parcel.readInt();
            userInformation.backgroundImage = parcel.readString();
            userInformation.countFollow = parcel.readInt();
            userInformation.countFollowMe = parcel.readInt();
            userInformation.countRecords = parcel.readInt();
            userInformation.isPush = parcel.readInt();

            return userInformation;
        }

        public UserInformation[] createArray(int i) {
            return new UserInformation[i];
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
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the 21 fields in the order parseParcel reads them; flags is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(avatar);
        dest.writeString(username);
        dest.writeInt(sex);
        dest.writeString(nickname);
        dest.writeString(profile);
        dest.writeString(status);
        dest.writeString(sign);
        dest.writeInt(education);
        dest.writeString(location);
        dest.writeInt(emotionalStatus);
        dest.writeInt(job);
        dest.writeLong(birthday);
        dest.writeString(interest);
        dest.writeLong(updateTime);
        dest.writeInt(relationship);
        dest.writeString(backgroundImage);
        dest.writeInt(countFollow);
        dest.writeInt(countFollowMe);
        dest.writeInt(countRecords);
        dest.writeInt(isPush);
    }
}
