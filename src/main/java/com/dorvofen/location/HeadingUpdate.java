/*
 * Carries a heading value and its HeadingStatus across an Android Parcel, writing the heading as a
 * double and then the status ordinal. The Parcel constructor reads them back in that same order
 * and maps the ordinal through HeadingStatus.all(), so that array must list the statuses in
 * ordinal order.
 */
package com.dorvofen.location;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.HeadingUpdateCreator;

public final class HeadingUpdate implements Parcelable {

    private double heading;
    private HeadingStatus status;

    public HeadingUpdate(final double heading, final HeadingStatus status) {
        this.heading = heading;
        this.status = status;
    }

    public HeadingUpdate(final Parcel in) {
        this.heading = in.readDouble();
        this.status = HeadingStatus.all()[in.readInt()];
    }

    public static final Parcelable.Creator<HeadingUpdate>
    CREATOR = new HeadingUpdateCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        out.writeDouble(this.heading);
        out.writeInt(this.status.ordinal());
    }

    @Override
    public String toString() {
        return "HeadingUpdate [heading=" + this.heading + ", status="
                + this.status + "]";
    }

}
