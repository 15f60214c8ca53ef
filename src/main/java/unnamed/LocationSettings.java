package unnamed;

import org.json.JSONObject;

/** The "settings" of a building's map. */
public class LocationSettings {

	public final JSONObject json;

	public LocationSettings(JSONObject json) {
		this.json = json;
	}
}
