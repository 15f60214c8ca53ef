/*
 * Parcelable creator that Android calls to rebuild LocationParcel objects from a Parcel and to
 * make typed arrays of them.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvofen.location.LocationParcel;

public class LocationParcelCreator implements Parcelable.Creator<LocationParcel> {

	public LocationParcel createFromParcel(Parcel in) {
		return new LocationParcel(in);
	}

	public LocationParcel[] newArray(int size) {
		return new LocationParcel[size];
	}
}
