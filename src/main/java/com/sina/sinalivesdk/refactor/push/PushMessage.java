/*
 * Parcelable push message ordered by sequence, then by id. writeToParcel and the Parcel
 * constructor must keep the same field order: seq, id, prev, flags, two boolean ints, timestamp,
 * expireTime, data.
 */
package com.sina.sinalivesdk.refactor.push;

import android.os.Parcel;
import android.os.Parcelable;

public final class PushMessage implements Parcelable, Comparable {

    private long id;

    private long prev;

    private long seq;

    private byte[] data;

    private int flags;

    private boolean persistent;

    private boolean fromServer;

    private static long lastSeq = Long.MIN_VALUE;

    private static long firstSeq = Long.MIN_VALUE;

    private long timestamp;

    private long expireTime;

    @Override
    public final int compareTo(Object another) {
        PushMessage other = (PushMessage) another;
        // Equal seq falls back to id, e.g. seq 5 id 2 sorts before seq 5 id 3.
        if (seq == other.seq) {
            return (Long.valueOf(id)).compareTo(other.id);
        } else if (seq == firstSeq) {
            return -1;
        }
        return seq < other.seq ? -1 : 1;
    }

    /**
     * Android uses this creator to rebuild instances from a parcel.
     */
    public static final Parcelable.Creator CREATOR = new PushMessageCreator();

    public PushMessage() {
    }

    public PushMessage(Parcel in) {
        seq = in.readLong();
        id = in.readLong();
        prev = in.readLong();
        flags = in.readInt();
        // Booleans travel as ints, and any nonzero value reads back as true.
        persistent = in.readInt() != 0;
        fromServer = in.readInt() != 0;
        timestamp = in.readLong();
        expireTime = in.readLong();
        data = in.createByteArray();
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        out.writeLong(seq);
        out.writeLong(id);
        out.writeLong(prev);
        out.writeInt(this.flags);
        out.writeInt(persistent ? 1 : 0);
        out.writeInt(fromServer ? 1 : 0);
        out.writeLong(timestamp);
        out.writeLong(expireTime);
        out.writeByteArray(data);
    }

    public final String toString() {
        // Reports data only by its length, which is 0 when data is null.
        return '{' + "id:" + id + ", " + "prev:" + prev + ", " + "seq:" + seq + ", "
                + "data:" + (data == null ? 0 : data.length) + " bytes" + '}';
    }
}
