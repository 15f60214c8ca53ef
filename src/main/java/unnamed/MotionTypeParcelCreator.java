/*
 * Parcelable creator that Android calls to rebuild MotionTypeParcel objects from a Parcel and to
 * make typed arrays of them.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvofen.location.MotionTypeParcel;

public class MotionTypeParcelCreator implements Parcelable.Creator<MotionTypeParcel> {

	public MotionTypeParcel createFromParcel(Parcel in) {
		return new MotionTypeParcel(in);
	}

	public MotionTypeParcel[] newArray(int size) {
		return new MotionTypeParcel[size];
	}
}
