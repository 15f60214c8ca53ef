/*
 * Sends an Identifiable across a Parcel by writing only the string value of its identifier.
 * Reading rebuilds it as a SimpleIdentifiable around a new Identifier, so nothing else held by the
 * original object is carried across.
 */
package com.dorvofen.location;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.LocationParcelCreator;
import unnamed.SimpleIdentifiable;

public final class LocationParcel implements Parcelable {

    private Identifiable location;

    public LocationParcel(final Identifiable location) {
        this.location = location;
    }

    public LocationParcel(final Parcel in) {
        this.location = new SimpleIdentifiable(new Identifier(in.readString()));
    }

    public static final Parcelable.Creator<LocationParcel>
    CREATOR = new LocationParcelCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        out.writeString(this.location.getIdentifier().value);
    }

}
