/*
 * Wraps the settings JSON that BasePositionManager.onSettingsChanged merges into LocationConfig.
 */
package unnamed;

import org.json.JSONObject;

public record LocationSettings(JSONObject json) {
}
