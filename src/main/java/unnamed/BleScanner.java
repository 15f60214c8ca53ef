/*
 * Owns the BLE scan callback and the two maps behind it: deviceResults holds each device's latest
 * RSSI and deviceHistory its last-seen time. startScan restarts the platform scan, and
 * BluetoothAdapterMonitor calls it again after adapter events.
 */
package unnamed;

import android.bluetooth.*;
import android.bluetooth.le.*;
import android.content.Context;

import java.util.*;

/** Each advertisement hands on the beacons heard in the last 5 s. */
public class BleScanner {

	public boolean scanning;
	public HashMap<String, Integer> deviceResults = new HashMap<>();
	public HashMap<String, Long> deviceHistory = new HashMap<>();
	public final BluetoothAdapterMonitor adapterMonitor;
	private final BluetoothAdapter adapter;
	private final ScanCallback callback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			List<KnownRadio> heard = new ArrayList<>();
			long now = TimeSource.now();
			synchronized (BleScanner.this) {
				deviceResults.put(result.getDevice().getAddress(), result.getRssi());
				deviceHistory.put(result.getDevice().getAddress(), now);
				// Only deviceResults is pruned; with now = 6500 a device last seen at 1000 is 5500
				// ms old and goes, while one seen at 1500 is exactly 5000 ms old and stays.
				deviceResults.keySet().removeIf(device -> now - deviceHistory.get(device) > 5000);
				deviceResults.forEach((device, rssi) -> heard.add(new KnownRadio(device, rssi)));
			}
			// Dispatch runs after the lock is released, on a list built under it, so listeners
			// never hold the lock.
			RadioScanDispatcher.dispatch(listener -> listener.onKnownRadiosUpdated(heard));
		}
	};

	public BleScanner(Context context) {
		adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE))
				.getAdapter();
		adapterMonitor = new BluetoothAdapterMonitor(context, this);
	}

	public void startScan() {
		// Stopping first means the one callback is never registered with the scanner twice.
		stopScan();
		BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
		if (scanner != null) {
			scanner.startScan(callback);
		}
	}

	void stopScan() {
		BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
		if (scanner != null) {
			scanner.stopScan(callback);
		}
	}
}
