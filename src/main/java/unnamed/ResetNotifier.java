package unnamed;

import com.dorvofen.location.LocationListener;

/** A reset leaves the manager loaded anew: listeners hear it as a finished load. */
public record ResetNotifier(LocationListener listener) implements Runnable {

	public void run() {
		listener.didFinishLoadingManager();
	}
}
