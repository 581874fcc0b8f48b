/*
 * Parcelable factory that rebuilds a PushMessage through its Parcel constructor and allocates
 * typed PushMessage arrays.
 */
package com.sina.sinalivesdk.refactor.push;

import android.os.Parcel;
import android.os.Parcelable;

final class PushMessageCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        return new PushMessage(source);
    }

    @Override
    public final Object[] newArray(int size) {
        return new PushMessage[size];
    }
}
