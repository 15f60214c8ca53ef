/*
 * Base for a position manager that holds the loaded map, the current floor and the last fix,
 * leaving worker creation and default-floor choice to subclasses. startNavigation builds a worker
 * through createTask, registers it for radio scans and points the motion sensors at this manager;
 * the worker then reports fixes through onLocationUpdated. mapData must be set, as ManagerLoader
 * does, before navigation starts or the map accessors are called.
 */
package unnamed;

import com.dorvofen.location.*;

import org.json.JSONObject;

public abstract class BasePositionManager implements TaskListener {

	/**
	 * The shared singleton, so settings applied here reach every reader of LocationConfig.
	 */
	protected final LocationConfig config = LocationConfig.getInstance();
	protected MapData mapData;
	protected double altitude;
	protected GeoLocation lastLocation;
	protected LocationStatus lastStatus;
	protected LocationSource lastSource;
	private MapFloor floor;
	private PositioningWorker worker;

	public abstract void selectDefaultFloor();

	public void onMapLoaded(MapFloor defaultFloor) {
		floor = defaultFloor;
	}

	public void startNavigation() {
		worker = createTask(new TaskParams(mapData), this);
		RadioScanDispatcher.register(worker);
		MotionSensorManager.getInstance().manager = this;
	}

	public void stopNavigation() {
		// After this the worker gets no more scans and hasKnownRadioInRange reports false.
		RadioScanDispatcher.unregister(worker);
		worker = null;
	}

	public String getVenueKey() {
		return mapData.venueKey;
	}

	public String getMapVersionId() {
		return mapData.mapVersionId;
	}

	public void onLocationUpdated(GeoLocation location, double accuracy, LocationStatus status,
			LocationSource source) {
		lastLocation = location;
		lastStatus = status;
		lastSource = source;
		// The floor follows each fix and becomes null when the fix's floor number is not among the
		// map's floors.
		floor = mapData.floor(location.floor());
	}

	public void onHeadingUpdated(double heading, HeadingStatus status) {
	}

	public void onMotionTypeChanged(int type) {
	}

	public boolean hasKnownRadioInRange() {
		return worker != null && worker.hasKnownRadioInRange();
	}

	public Floor getFloorNr() {
		return floor;
	}

	public static String getSdkVersion() {
		return "1.0.0";
	}

	public MicelloCoordinate convertToMicelloCoordinate(GeoLocation location) {
		// The location's floor must be one of the map's floors, as the level id is read from that
		// MapFloor.
		return new MicelloCoordinate(location.latitude(), location.longitude(),
				mapData.floor(location.floor()).levelId);
	}

	public void onSettingsChanged(LocationSettings settings) {
		JSONObject json = settings.json();
		LocationConfig c = config;
		// Each key falls back to the current value, so settings holding only {"minAccuracy": 2}
		// change minAccuracy and leave the rest as they were.
		c.trackingEnabled = json.optBoolean("trackingEnabled", c.trackingEnabled);
		c.minAccuracy = json.optDouble("minAccuracy", c.minAccuracy);
		c.maxAccuracy = json.optDouble("maxAccuracy", c.maxAccuracy);
		c.accuracyScale = json.optDouble("accuracyScale", c.accuracyScale);
		c.wifiScanEnabled = json.optBoolean("wifiScanEnabled", c.wifiScanEnabled);
		c.bleScanEnabled = json.optBoolean("bleScanEnabled", c.bleScanEnabled);
		c.periodicScanInterval = json.optInt("periodicScanInterval", c.periodicScanInterval);
		c.disableNetworks = json.optBoolean("disableNetworks", c.disableNetworks);
	}

	public ShortestPath getShortestPath(GeoLocation start, GeoLocation end)
			throws MockupException {
		return mapData.shortestPath(start, end);
	}

	public abstract PositioningWorker createTask(TaskParams params, TaskListener listener);

	public abstract Class<? extends PositioningWorker> getWorkerClass();

	public boolean shouldDisableNetworks() {
		return config.disableNetworks;
	}
}
