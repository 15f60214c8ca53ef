package unnamed;

/** A radio heard: its id (BSSID or beacon address) and signal strength in dBm. */
public class KnownRadio {

	public final String id;
	public final int rssi;

	public KnownRadio(String id, int rssi) {
		this.id = id;
		this.rssi = rssi;
	}
}
