/*
 * Turns each Wi-Fi or BLE scan into a weighted-centroid fix over the radios the map lists, and
 * reports it to its TaskListener; a scan with no listed radio sends nothing.
 */
package unnamed;

import com.dorvofen.location.*;

import java.util.*;

/** Weights each map radio heard by 1/d², d in metres from -40 dBm at 1 m; 3 radios confirm. */
public class DefaultPositioningWorker implements PositioningWorker {

	private final Map<String, GeoLocation> radios;
	private final TaskListener listener;
	private boolean knownRadioInRange;

	public DefaultPositioningWorker(TaskParams params, TaskListener listener) {
		radios = params.mapData().radios;
		this.listener = listener;
	}

	public void onWifiScanResults(ArrayList<WifiScanResult> scanResults) {
		locate(scanResults, LocationSource.WIFI);
	}

	public void onKnownRadiosUpdated(List<KnownRadio> radios) {
		locate(radios, LocationSource.BLE);
	}

	public boolean hasKnownRadioInRange() {
		return knownRadioInRange;
	}

	private void locate(List<? extends KnownRadio> heard, LocationSource source) {
		double weights = 0, latitude = 0, longitude = 0, accuracy = 0;
		int count = 0, floor = 0, strongest = Integer.MIN_VALUE;
		for (KnownRadio radio : heard) {
			// Lowercased to match MapData, which stores radio keys lowercased.
			GeoLocation at = radios.get(radio.id.toLowerCase());
			if (at != null) {
				// Example: -60 dBm gives d = 10^(20/20) = 10 m and weight 0.01, while -40 dBm
				// gives 1 m and weight 1; with these at latitudes 1 and 0 the fix lands at
				// 0.01/1.01 ≈ 0.0099.
				double distance = Math.pow(10, (-40 - radio.rssi) / 20.0), weight = 1 / distance
						/ distance;
				weights += weight;
				latitude += weight * at.latitude();
				longitude += weight * at.longitude();
				// Accuracy is the weighted mean distance; for the two radios above, (1·1 +
				// 0.01·10)/1.01 ≈ 1.09 m.
				accuracy += weight * distance;
				count++;
				// The floor comes from the strongest radio; on an equal RSSI the earlier one keeps
				// it, as the test is strict.
				floor = radio.rssi > strongest ? at.floor() : floor;
				strongest = Math.max(strongest, radio.rssi);
			}
		}
		// Set on every scan, so a scan without a listed radio makes hasKnownRadioInRange false
		// until one hears some again.
		knownRadioInRange = count > 0;
		if (knownRadioInRange) {
			listener.onLocationUpdated(new GeoLocation(latitude / weights, longitude / weights,
					floor), accuracy / weights, count > 2 ? LocationStatus.CONFIRMED
							: LocationStatus.NOT_CONFIRMED, source);
		}
	}
}
