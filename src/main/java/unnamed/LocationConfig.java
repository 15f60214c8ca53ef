package unnamed;

/** initialize() leaves the address of the map and tracking server as an app set it. */
public final class LocationConfig {

	public enum RadioSources {
		WIFI, BLE, WIFI_AND_BLE;

		public boolean usesWifi() {
			return this != BLE;
		}

		public boolean usesBle() {
			return this != WIFI;
		}
	}

	private static final LocationConfig INSTANCE = new LocationConfig();

	public String serverUrl = "http://localhost:8087";
	public boolean trackingEnabled, disableNetworks, wifiScanEnabled, bleScanEnabled;
	public double minAccuracy, maxAccuracy, accuracyScale;
	public RadioSources radioSources;
	public int periodicScanInterval;

	public static LocationConfig getInstance() {
		return INSTANCE;
	}

	public void initialize() {
		trackingEnabled = disableNetworks = bleScanEnabled = false;
		wifiScanEnabled = true;
		minAccuracy = 1;
		maxAccuracy = 50;
		accuracyScale = 1;
		radioSources = RadioSources.WIFI;
		periodicScanInterval = 60;
	}
}
