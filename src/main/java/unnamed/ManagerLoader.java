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
			HttpURLConnection connection = (HttpURLConnection) new URL(LocationConfig.getInstance()
					.mapServerUrl + "/maps/" + buildingKey + ".json").openConnection();
			connection.setRequestProperty("X-Api-Key", manager.apiKey);
			if (connection.getResponseCode() != 200) {
				throw new IllegalStateException("unknown building " + buildingKey);
			}
			MapData data = new MapData(new JSONObject(new String(
					connection.getInputStream().readAllBytes(), "UTF-8")));
			manager.handler.post(() -> loaded(data));
		} catch (Exception e) {
			manager.handler.post(() -> PositionManager.notifyLoadingError(manager,
					"Loading failed: " + e.getMessage()));
		}
	}

	private void loaded(MapData data) {
		manager.mapData = data;
		manager.buildingId = data.buildingId;
		manager.onSettingsChanged(data.settings);
		PositionManager.notifyManagerLoaded(manager);
		manager.selectDefaultFloor();
		// selectDefaultFloor finishes a map of one floor only; others start on their default.
		if (manager.getFloorNr() == null) {
			manager.onMapLoaded(data.defaultFloor);
		}
	}
}
