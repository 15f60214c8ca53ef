package unnamed;

import com.dorvofen.location.LocationListener;

public class BleDisabledNotifier implements Runnable {

	private final LocationListener listener;

	public BleDisabledNotifier(LocationListener listener) {
		this.listener = listener;
	}

	public void run() {
		listener.errorBleNotEnabled();
	}
}
