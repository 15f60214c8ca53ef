/*
 * Fetches a building's map JSON and installs it on a PositionManager. run does the network read
 * and parsing on whatever thread runs it, then posts either loaded or a loading error to the
 * manager's handler, so the manager's fields are only changed there. loaded stores the map,
 * applies its settings and reports loading finished before the manager picks a floor.
 */
package unnamed;

import com.dorvofen.location.*;

import java.net.*;

import org.json.JSONObject;

public class ManagerLoader implements Runnable {

	private final PositionManager manager;
	private final String buildingKey;

	public ManagerLoader(PositionManager manager, String buildingKey, LoaderOptions options) {
		this.manager = manager;
		this.buildingKey = buildingKey;
	}

	public void run() {
		try {
			URLConnection connection = new URL(LocationConfig.getInstance().serverUrl + "/maps/"
					+ buildingKey + ".json").openConnection();
			connection.setRequestProperty("X-Api-Key", manager.apiKey);
			MapData data = new MapData(new JSONObject(new String(connection.getInputStream()
					.readAllBytes())));
			manager.handler.post(() -> loaded(data));
		} catch (Exception e) {
			// Any failure, network, parse or map content, ends here with its message after the
			// fixed prefix.
			manager.handler.post(() -> PositionManager.notifyLoadingError(manager,
					"Loading failed: " + e.getMessage()));
		}
	}

	private void loaded(MapData data) {
		manager.mapData = data;
		manager.buildingId = data.buildingId;
		manager.onSettingsChanged(data.settings);
		PositionManager.notifyManagerLoaded(manager);
		// Runs after mapData is set, so a subclass can read the map; only if it sets no floor does
		// the map's default floor apply.
		manager.selectDefaultFloor();
		// a map of several floors starts on its default floor
		if (manager.getFloorNr() == null) {
			manager.onMapLoaded(data.defaultFloor);
		}
	}
}
