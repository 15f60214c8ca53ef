/*
 * Runnable that reports to its listener that Wi-Fi is not enabled.
 */
package unnamed;

import com.dorvofen.location.LocationListener;

public record WifiDisabledNotifier(LocationListener listener) implements Runnable {

	public void run() {
		listener.errorWifiNotEnabled();
	}
}
