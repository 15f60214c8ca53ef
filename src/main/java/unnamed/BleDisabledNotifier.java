/*
 * Runnable that reports to its listener that Bluetooth LE is not enabled.
 */
package unnamed;

import com.dorvofen.location.LocationListener;

public record BleDisabledNotifier(LocationListener listener) implements Runnable {

	public void run() {
		listener.errorBleNotEnabled();
	}
}
