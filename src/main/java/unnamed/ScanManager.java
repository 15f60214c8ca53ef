/*
 * Builds the scanners and wires shared services for one context: a Wi-Fi scanner always, a BLE
 * scanner only when BLE is available, the SensorManager for the motion singleton, and the
 * app-state callbacks. It holds the periodic scan timer and switches Wi-Fi scanning between
 * foreground and background.
 */
package unnamed;

import android.content.Context;
import android.hardware.SensorManager;

import com.dorvofen.location.PositionManager;

import java.util.Timer;

public class ScanManager {

	public final LocationConfig config = LocationConfig.getInstance();
	public final WifiScanner wifiScanner;
	public final ScanManager bleScannerProvider = this;
	public BleScanner scanner;
	public final MotionSensorManager auxiliaryScanner = MotionSensorManager.getInstance();
	public boolean auxiliaryScanEnabled = true, running, wifiEnabled, bleEnabled;
	public long periodicScanStartTime, lastKnownRadioTime;
	public Timer periodicScanTimer;

	public ScanManager(Context context) {
		wifiScanner = new WifiScanner(context);
		// Without BLE, scanner stays null and callers must check it.
		if (PositionManager.isBleAvailable(context)) {
			scanner = new BleScanner(context);
		}
		// The motion manager is a singleton, so the last ScanManager built sets its SensorManager.
		auxiliaryScanner.sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		AppStateDispatcher.attach(context);
	}

	public void cancelPeriodicScan() {
		if (periodicScanTimer != null) {
			periodicScanTimer.cancel();
			periodicScanTimer = null;
		}
	}

	public void setScanMode(ScanMode mode) {
		// BACKGROUND suspends the timer-driven scans that go through WifiScanner.startScan;
		// FOREGROUND resumes them.
		wifiScanner.suspended = mode == ScanMode.BACKGROUND;
	}
}
