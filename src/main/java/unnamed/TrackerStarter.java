package unnamed;

import java.util.Map;

import org.json.JSONObject;

/** Opens the tracker's session as it is built. */
public class TrackerStarter {

	public TrackerStarter(Tracker tracker, JSONObject sessionInfo) {
		tracker.send("start", Map.of("session", sessionInfo));
	}
}
