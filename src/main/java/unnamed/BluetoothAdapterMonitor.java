/*
 * Holds a broadcast receiver that restarts its scanner's BLE scan after Bluetooth events, and
 * stops that scan on stop().
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.content.*;

public class BluetoothAdapterMonitor {

	public final Context context;
	private final BleScanner scanner;
	public final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Restarts only while the scanner is flagged as scanning, when discovery has finished
			// or the state extra reads STATE_ON; a missing extra reads 0 and does not match.
			if (scanner.scanning && (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent
					.getAction()) || intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)
							== BluetoothAdapter.STATE_ON)) {
				scanner.startScan();
			}
		}
	};

	public BluetoothAdapterMonitor(Context context, BleScanner scanner) {
		this.context = context;
		this.scanner = scanner;
	}

	public void stop() {
		scanner.stopScan();
	}
}
