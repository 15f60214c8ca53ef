package unnamed;

import com.dorvofen.location.LocationListener;

public class LoadedNotifier implements Runnable {

	private final LocationListener listener;

	public LoadedNotifier(LocationListener listener) {
		this.listener = listener;
	}

	public void run() {
		listener.didFinishLoadingManager();
	}
}
