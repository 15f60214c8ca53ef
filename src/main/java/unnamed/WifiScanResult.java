/*
 * A Wi-Fi access point heard in a scan: its BSSID and level.
 */
package unnamed;

public class WifiScanResult extends KnownRadio {

	public WifiScanResult(String bssid, int level) {
		super(bssid, level);
	}
}
