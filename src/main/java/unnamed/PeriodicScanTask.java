/*
 * Timer task that switches to background mode and starts a Wi-Fi scan directly, since
 * WifiScanner.startScan skips scans while suspended.
 */
package unnamed;

import java.util.TimerTask;

public class PeriodicScanTask extends TimerTask {

	private final ScanManager scanManager;

	public PeriodicScanTask(ScanManager scanManager) {
		this.scanManager = scanManager;
	}

	@Override
	public void run() {
		scanManager.setScanMode(ScanMode.BACKGROUND);
		scanManager.wifiScanner.wifiManager.startScan();
	}
}
