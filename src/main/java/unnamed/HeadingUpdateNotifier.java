package unnamed;

import com.dorvofen.location.*;

public class HeadingUpdateNotifier implements Runnable {

	private final LocationListener listener;
	private final double heading;
	private final HeadingStatus status;

	public HeadingUpdateNotifier(LocationListener listener,
			double heading, HeadingStatus status) {
		this.listener = listener;
		this.heading = heading;
		this.status = status;
	}

	public void run() {
		listener.didUpdateHeading(heading, status);
	}
}
