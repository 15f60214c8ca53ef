package unnamed;

import com.dorvofen.location.LocationListener;

public class WifiDisabledNotifier implements Runnable {

	private final LocationListener listener;

	public WifiDisabledNotifier(LocationListener listener) {
		this.listener = listener;
	}

	public void run() {
		listener.errorWifiNotEnabled();
	}
}
