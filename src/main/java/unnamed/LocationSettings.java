package unnamed;

import org.json.JSONObject;

/** The "settings" of a building's map. */
public record LocationSettings(JSONObject json) {
}
