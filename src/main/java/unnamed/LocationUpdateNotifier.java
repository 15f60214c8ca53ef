package unnamed;

import com.dorvofen.location.*;

public class LocationUpdateNotifier implements Runnable {

	private final LocationListener listener;
	private final GeoLocation location;
	private final double accuracy;
	private final LocationStatus status;

	public LocationUpdateNotifier(LocationListener listener, GeoLocation location,
			double accuracy, LocationStatus status) {
		this.listener = listener;
		this.location = location;
		this.accuracy = accuracy;
		this.status = status;
	}

	public void run() {
		listener.didUpdateLocation(location, accuracy, status);
	}
}
