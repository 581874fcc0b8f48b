/*
 * Holds one advertisement record whose fields are filled from JSON through the JsonField
 * annotations. It can travel between Android components as a Parcelable or be stored with Java
 * serialization. CREATOR rebuilds instances through the parcel constructor, which reads values in
 * the order writeToParcel writes them.
 */
package com.oblatix.sports.Ad;

import android.os.Parcel;
import android.os.Parcelable;

import com.videogo.restful.annotation.JsonField;

import java.io.Serializable;

public class AdInfo implements Parcelable, Serializable {

	@JsonField(name = "adId")
	public String adId;
	
	@JsonField(name = "adUrl")
	public String[] adUrl;
	
	@JsonField(name = "redirectUrl")
	public String redirectUrl;
	
	@JsonField(name = "title")
	public String title;
	
	@JsonField(name = "content")
	public String content;

	@JsonField(name = "adType")
	public int adType;

        @JsonField(name = "forceShow")
        public int forceShow;
	
	public AdInfo() {

	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them. A field added or moved on one
	 * side only would shift every later value into the wrong field.
	 */
	protected AdInfo(Parcel in) {
		adId = in.readString();
		adUrl = in.createStringArray();
		redirectUrl = in.readString();
		title = in.readString();
		content = in.readString();
		adType = in.readInt();
                forceShow = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(adId);
		dest.writeStringArray(adUrl);
		dest.writeString(redirectUrl);
		dest.writeString(title);
		dest.writeString(content);
		dest.writeInt(adType);
                dest.writeInt(forceShow);
	}
	
	/**
	 * Required by Parcelable so that Android can recreate AdInfo objects and arrays of them from a
	 * parcel.
	 */
	public static final Parcelable.Creator<AdInfo> CREATOR = new Parcelable.Creator<AdInfo>() {
		@Override
		public AdInfo createFromParcel(Parcel in) {
			return new AdInfo(in);
		}

		@Override
		public AdInfo[] newArray(int size) {
			return new AdInfo[size];
		}
	};

}
