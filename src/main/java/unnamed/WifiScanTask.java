/*
 * Timer task that asks the Wi-Fi scanner for a scan, which is skipped while suspended.
 */
package unnamed;

import java.util.TimerTask;

public class WifiScanTask extends TimerTask {

	private final WifiScanner scanner;

	public WifiScanTask(WifiScanner scanner) {
		this.scanner = scanner;
	}

	@Override
	public void run() {
		scanner.startScan();
	}
}
