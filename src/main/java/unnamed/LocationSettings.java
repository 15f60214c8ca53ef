package unnamed;

import org.json.JSONObject;

public class LocationSettings {

	public final JSONObject json;

	public LocationSettings(JSONObject json) {
		this.json = json;
	}
}
