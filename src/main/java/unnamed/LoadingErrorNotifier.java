package unnamed;

import com.dorvofen.location.LocationListener;

public class LoadingErrorNotifier implements Runnable {

	private final LocationListener listener;
	private final String message;

	public LoadingErrorNotifier(LocationListener listener, String message) {
		this.listener = listener;
		this.message = message;
	}

	public void run() {
		listener.errorWhileLoadingManager(message);
	}
}
