package unnamed;

import com.dorvofen.location.LocationListener;

/** A reset leaves the manager loaded anew: listeners hear it as a finished load. */
public class ResetNotifier implements Runnable {

	private final LocationListener listener;

	public ResetNotifier(LocationListener listener) {
		this.listener = listener;
	}

	public void run() {
		listener.didFinishLoadingManager();
	}
}
