/*
 * Sends a start record through the given tracker when constructed.
 */
package unnamed;

import java.util.Map;

import org.json.JSONObject;

public class TrackerStarter {

	public TrackerStarter(Tracker tracker, JSONObject sessionInfo) {
		tracker.send("start", Map.of("session", sessionInfo));
	}
}
