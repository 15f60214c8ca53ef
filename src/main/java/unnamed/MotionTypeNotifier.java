package unnamed;

import com.dorvofen.location.LocationListener;

public class MotionTypeNotifier implements Runnable {

	private final LocationListener listener;
	private final int type;

	public MotionTypeNotifier(LocationListener listener, int type) {
		this.listener = listener;
		this.type = type;
	}

	public void run() {
		listener.didUpdateMotionType(type);
	}
}
