/*
 * Parcelable creator that Android calls to rebuild HeadingUpdate objects from a Parcel and to make
 * typed arrays of them.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvofen.location.HeadingUpdate;

public class HeadingUpdateCreator implements Parcelable.Creator<HeadingUpdate> {

	public HeadingUpdate createFromParcel(Parcel in) {
		return new HeadingUpdate(in);
	}

	public HeadingUpdate[] newArray(int size) {
		return new HeadingUpdate[size];
	}
}
