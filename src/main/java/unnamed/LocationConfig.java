/*
 * One shared, mutable set of location settings: getInstance always returns the same object,
 * BasePositionManager fills it from map settings, and Tracker and ManagerLoader read serverUrl
 * from it. Until initialize runs, the flags are false and the numbers 0; initialize turns Wi-Fi
 * scanning on and BLE off, sets accuracy bounds of 1 and 50, scale 1 and a periodic interval of
 * 60.
 */
package unnamed;

/** initialize() keeps serverUrl as an app set it. */
public final class LocationConfig {

	private static final LocationConfig INSTANCE = new LocationConfig();

	public String serverUrl = "http://localhost:8087";
	public boolean trackingEnabled, disableNetworks, wifiScanEnabled, bleScanEnabled;
	public double minAccuracy, maxAccuracy, accuracyScale;
	/** The radio sources are the scans that are on. */
	public final LocationConfig radioSources = this;
	public int periodicScanInterval;

	public static LocationConfig getInstance() {
		return INSTANCE;
	}

	public boolean usesWifi() {
		return wifiScanEnabled;
	}

	public boolean usesBle() {
		return bleScanEnabled;
	}

	public void initialize() {
		trackingEnabled = disableNetworks = bleScanEnabled = false;
		wifiScanEnabled = true;
		minAccuracy = 1;
		maxAccuracy = 50;
		accuracyScale = 1;
		periodicScanInterval = 60;
	}
}
