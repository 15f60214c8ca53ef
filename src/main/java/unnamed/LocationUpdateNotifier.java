/*
 * Runnable that hands a location, its accuracy and status to the listener's didUpdateLocation.
 */
package unnamed;

import com.dorvofen.location.*;

public record LocationUpdateNotifier(LocationListener listener, GeoLocation location,
		double accuracy, LocationStatus status) implements Runnable {

	public void run() {
		listener.didUpdateLocation(location, accuracy, status);
	}
}
