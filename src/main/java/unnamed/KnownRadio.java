/*
 * A heard radio: its identifier and signal strength, which DefaultPositioningWorker reads as dBm.
 */
package unnamed;

public class KnownRadio {

	public final String id;
	public final int rssi;

	public KnownRadio(String id, int rssi) {
		this.id = id;
		this.rssi = rssi;
	}
}
