/*
 * Builds the field map of one Wi-Fi scan for Tracker: session, time, a JSON object of id to RSSI
 * (a repeated id keeps its last), and the location as text.
 */
package unnamed;

import com.dorvofen.location.GeoLocation;

import java.util.*;

import org.json.JSONObject;

public class ScanRecord {

	public final Map<String, Object> fields;

	public ScanRecord(ArrayList<WifiScanResult> scanResults, GeoLocation location,
			JSONObject sessionInfo) {
		Map<String, Object> levels = new HashMap<>();
		for (WifiScanResult result : scanResults) {
			levels.put(result.id, result.rssi);
		}
		// Copied into a HashMap because Map.of is immutable and Tracker.log adds a status field.
		fields = new HashMap<>(Map.of("session", sessionInfo, "time", TimeSource.now(), "scans",
				new JSONObject(levels), "location", location.toString()));
	}
}
