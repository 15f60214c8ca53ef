/*
 * Carries an int motion type across a Parcel as a zero-based index and maps it back through
 * MotionType.all(). For example, type 3 is written as 2 and read back as MotionType.all()[2], so
 * that array must hold each type at its value minus one.
 */
package com.dorvofen.location;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.MotionTypeParcelCreator;

public final class MotionTypeParcel implements Parcelable {

    private int motionType;

    public MotionTypeParcel(final int motionType) {
        this.motionType = motionType;
    }

    public MotionTypeParcel(final Parcel in) {
        this.motionType = MotionType.all()[in.readInt()];
    }

    public static final Parcelable.Creator<MotionTypeParcel>
    CREATOR = new MotionTypeParcelCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        // Motion type values start at 1; the parcel stores the zero-based index
        out.writeInt(this.motionType - 1);
    }

}
