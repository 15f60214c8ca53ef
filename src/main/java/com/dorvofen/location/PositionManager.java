/*
 * Loads a building on a background thread, then runs positioning: it starts and stops Wi-Fi, BLE
 * and auxiliary radio scanning, and relays the location, heading and motion callbacks it overrides
 * to registered LocationListener objects. The state field tracks loading and navigation; a
 * startNavigation call made before loading finishes is stored as a pending state, and onMapLoaded
 * acts on that or on a pending mockup state. Listener callbacks are posted through handler, so
 * they run on the thread whose Looper it was bound to, except the replay in registerListener,
 * which runs on the caller's thread. Location and heading updates reach listeners only after the
 * first CONFIRMED location status.
 */
package com.dorvofen.location;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import unnamed.AppStateDispatcher;
import unnamed.AppStateListener;
import unnamed.BasePositionManager;
import unnamed.BleDisabledNotifier;
import unnamed.BleScanner;
import unnamed.BluetoothAdapterMonitor;
import unnamed.DefaultPositioningWorker;
import unnamed.DefaultTracker;
import unnamed.HeadingUpdateNotifier;
import unnamed.KnownRadio;
import unnamed.LoadedNotifier;
import unnamed.LoadingErrorNotifier;
import unnamed.LocationConfig;
import unnamed.LocationSettings;
import unnamed.LocationUpdateNotifier;
import unnamed.ManagerLoader;
import unnamed.ManagerState;
import unnamed.MapFloor;
import unnamed.MockupLocationRunner;
import unnamed.MotionSensorManager;
import unnamed.MotionTypeNotifier;
import unnamed.PeriodicScanTask;
import unnamed.PositioningWorker;
import unnamed.RadioScanDispatcher;
import unnamed.RadioScanListener;
import unnamed.ResetNotifier;
import unnamed.ScanManager;
import unnamed.ScanMode;
import unnamed.ScanRecord;
import unnamed.ServiceKeyStore;
import unnamed.TaskListener;
import unnamed.TaskParams;
import unnamed.TimeSource;
import unnamed.Tracker;
import unnamed.TrackerStarter;
import unnamed.WifiDisabledNotifier;
import unnamed.WifiScanResult;
import unnamed.WifiScanTask;
import unnamed.WifiScanner;

public class PositionManager
	extends
		BasePositionManager
	implements
		RadioScanListener,
		AppStateListener {

	/**
	 * Used to build the tracker and for the Wi-Fi and BLE enabled checks when the map loads.
	 */
	private Context context;

	public String apiKey = null;
	/**
	 * Public and passed unchanged to DefaultTracker in onMapLoaded, so it must be set before the
	 * map finishes loading to reach the tracker.
	 */
	public Integer buildingId = null;

	private ScanManager scanManager;
	private GeofencingManager geofencingManager;
	/**
	 * Latch: once a CONFIRMED status arrives it stays true, and it gates listener location and
	 * heading updates, geofencing and tracker logging. stopNavigation does not reset it.
	 */
	private boolean locationConfirmed = false;
	private MotionSensorManager sensorManager;
	private Tracker tracker = null;
	/**
	 * Ensures TrackerStarter is created only for the first confirmed Wi-Fi update; like the latch
	 * above, it is not reset when navigation stops.
	 */
	private boolean firstUpdateSent = false;
	private MockupLocationRunner mockupLocation;
	/**
	 * Lifecycle of loading, pending requests, mockup and navigation; set before the loader thread
	 * starts, so registerListener and callbacks never see null.
	 */
	private ManagerState state = null;
	/**
	 * Replayed to listeners that register after a loading error.
	 */
	private String lastError = null;
	private List<LocationListener> listeners = new ArrayList<LocationListener>();
	/**
	 * new Handler() binds to the Looper of the constructing thread, so the manager must be built
	 * on a thread that has one, usually the main thread.
	 */
	public final Handler handler = new Handler();

	/**
	 * Constructor for Position Manager.
	 * 
	 * @param context
	 *            Context of the Android application.
	 * @param buildingKey
	 *            Key of the building you would like to load.
	 * @param apiKey
	 *            Application key.
	 */
	public PositionManager(final Context context, final String buildingKey,
			final String apiKey) {
		// Delegates with no loader options.
		this(context, buildingKey, apiKey, null);
	}

	private PositionManager(final Context context, final String buildingKey,
			final String apiKey, final LoaderOptions options) {

		config.initialize();

		this.context = context;
		this.apiKey = apiKey;
		this.geofencingManager = new GeofencingManager();
		this.scanManager = new ScanManager(context);
		this.state = ManagerState.LOADING;

		// Load the building on its own thread
		final Thread t = new Thread(new ManagerLoader(this, buildingKey, null));
		// The constructor returns at once while state is still LOADING; navigation or mockup
		// requests made meanwhile become pending states.
		t.setPriority(Thread.MAX_PRIORITY);
		t.start();

	}

	/**
	 * Picks a floor only when the map has exactly one; with zero or several floors nothing happens
	 * here and onMapLoaded is not called.
	 */
	@Override
	public final void selectDefaultFloor() {
		final List<MapFloor> floorList = new ArrayList<MapFloor>(
				mapData.getFloors().keySet());
		if (floorList.size() == 1) {
			this.onMapLoaded(floorList.get(0));
		}
	}

	@Override
	public final void onMapLoaded(final MapFloor defaultFloor) {
		super.onMapLoaded(defaultFloor);
		this.sensorManager = MotionSensorManager.getInstance();
		// Without tracking enabled, tracker stays null and every tracker branch below is skipped.
		if (config.trackingEnabled) {
			this.tracker = new DefaultTracker(this.context, ServiceKeyStore
					.getInstance(this.context).getKey(), this.getVenueKey(),
					this.buildingId, this.getMapVersionId(), this.apiKey);
		}
		// Navigation requested during loading: state is set to IDLE first so startNavigation is
		// judged from the idle state rather than the pending one.
		if (this.state.equals(ManagerState.LOADING_NAVIGATION_TO_BE_STARTED)) {
			this.state = ManagerState.IDLE;
			this.startNavigation();
		} else if (this.state
				.equals(ManagerState.LOADING_MOCKUP_TO_BE_STARTED)) {
			// The runner starts from IDLE and returns the state to keep.
			this.state = this.mockupLocation.start(ManagerState.IDLE);
		} else {
			this.state = ManagerState.IDLE;
		}
		// Posted only to listeners registered at this moment; registerListener does not replay
		// this warning to later listeners.
		if (LocationConfig.getInstance().radioSources.usesWifi()
				&& !PositionManager.isWifiEnabled(this.context)) {
			// Notify errorWifiNotEnabled
			for (final LocationListener listener : this.listeners) {
				this.handler.post(new WifiDisabledNotifier(listener));
			}

		}
		// Warns only when the device supports BLE but it is switched off; a device without BLE
		// gets no warning.
		if (LocationConfig.getInstance().radioSources.usesBle()
				&& !PositionManager.isBleEnabled(this.context)
				&& PositionManager.isBleAvailable(this.context)) {
			// Notify errorBleNotEnabled
			for (final LocationListener listener : this.listeners) {
				this.handler.post(new BleDisabledNotifier(listener));
			}
		}
	}

	/**
	 * Replay runs directly on the caller's thread, not through handler. A listener added twice is
	 * notified twice, since the list allows duplicates.
	 */
	public void registerListener(final LocationListener listener) {
		this.listeners.add(listener);
		if (this.state.isLoaded()) {
			listener.didFinishLoadingManager();
		}
		if (this.lastError != null) {
			listener.errorWhileLoadingManager(this.lastError);
		}
	}

	public void unregisterListener(final LocationListener listener) {
		// ArrayList.remove drops only the first occurrence of a duplicated listener.
		this.listeners.remove(listener);
	}

	/**
	 * Uses a velocity of 1.
	 */
	public void startMockupLocation(final MockupLocation mockup)
			throws MockupException {
		this.startMockupLocation(mockup, 1);
	}

	public void startMockupLocation(
			final List<? extends MockupLocation> path)
			throws MockupException {
		this.startMockupLocation(path, 1);
	}

	/**
	 * Wraps the single point in a one-element path.
	 */
	public void startMockupLocation(final MockupLocation mockup,
			final double velocity) throws MockupException {
		final List<MockupLocation> path = new ArrayList<MockupLocation>();
		path.add(mockup);
		this.startMockupLocation(path, velocity);
	}

	public void startMockupLocation(
			final List<? extends MockupLocation> path,
			final double velocity) throws MockupException {
		// Refused while navigating; otherwise any earlier runner is stopped first, and the new
		// runner takes the current state and returns the next one.
		if (this.state.isNavigating()) {
			throw new MockupException(
					"Mockup location cannot be used while startNavigation "
							+ "has been called!");
		}
		this.stopMockupLocation();
		this.mockupLocation = new MockupLocationRunner(this, path, velocity);
		this.state = this.mockupLocation.start(this.state);
	}

	public void stopMockupLocation() {
		// With no runner ever started, state is left unchanged.
		if (this.mockupLocation != null) {
			this.state = this.mockupLocation.stop(this.state);
		}
	}

	/**
	 * Synchronized with stopNavigation. Three cases: already navigating returns at once, loaded
	 * starts scanning, and anything else records a pending request that onMapLoaded carries out.
	 */
	@Override
	public synchronized void startNavigation() {
		this.stopMockupLocation();
		if (this.state.isNavigating()) {
			return;
		} else if (this.state.isLoaded()) {
			super.startNavigation();
			final boolean disableNetworks = this.shouldDisableNetworks();
			// scanManager.running makes radio start-up run once; the Wi-Fi and BLE switches are
			// copied from the scan config at each start.
			if (!scanManager.running) {
				scanManager.wifiEnabled = scanManager.config.wifiScanEnabled;
				scanManager.bleEnabled = scanManager.config.bleScanEnabled;
				// BLE starts only when a scanner exists and is idle; its result maps are replaced
				// under the scanner's lock so that code locking the same object never sees
				// half-reset data.
				if (scanManager.bleEnabled
						&& scanManager.bleScannerProvider.scanner != null
						&& !scanManager.bleScannerProvider.scanner.scanning) {
					final BleScanner bleScanner = scanManager.bleScannerProvider.scanner;
					synchronized (bleScanner) {
						bleScanner.deviceResults = new HashMap<>();
						bleScanner.deviceHistory = new HashMap<>();
					}
					bleScanner.scanning = true;
					final BluetoothAdapterMonitor monitor = bleScanner.adapterMonitor;
					// Adapter state and discovery broadcasts go to the monitor's receiver, which
					// is registered before scanning begins and unregistered in stopNavigation.
					final IntentFilter filter = new IntentFilter();
					filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
					filter.addAction("android.bluetooth.adapter.action.DISCOVERY_STARTED");
					filter.addAction("android.bluetooth.adapter.action.DISCOVERY_FINISHED");
					monitor.context.registerReceiver(monitor.receiver, filter);
					bleScanner.startScan();
				}
				if (scanManager.auxiliaryScanEnabled) {
					scanManager.auxiliaryScanner.start();
				}
				if (scanManager.wifiEnabled) {
					final WifiScanner wifiScanner = scanManager.wifiScanner;
					wifiScanner.active = true;
					wifiScanner.disableOtherNetworks = disableNetworks;
					// started prevents registering the receiver and timer twice.
					if (!wifiScanner.started) {
						wifiScanner.started = true;
						wifiScanner.suspended = false;
						// Every configured network is disabled and the list kept in
						// configuredNetworks; a null list from WifiManager skips this step.
						if (wifiScanner.disableOtherNetworks) {
							wifiScanner.configuredNetworks = wifiScanner.wifiManager
									.getConfiguredNetworks();
							if (wifiScanner.configuredNetworks != null) {
								for (int i = 0; i < wifiScanner.configuredNetworks
										.size(); i++) {
									wifiScanner.wifiManager
											.disableNetwork(wifiScanner.configuredNetworks
													.get(i).networkId);
								}
							}
						}
						// Without WAKE_LOCK no Wi-Fi lock is taken.
						if (wifiScanner.context.getPackageManager()
								.checkPermission("android.permission.WAKE_LOCK",
										wifiScanner.context.getPackageName())
								== PackageManager.PERMISSION_GRANTED) {
							// The scan-only lock is acquired and kept in wifiLock.
							wifiScanner.wifiLock = wifiScanner.wifiManager
									.createWifiLock(WifiManager.WIFI_MODE_SCAN_ONLY,
											"WIFI_MODE_SCAN_ONLY_tag");
							wifiScanner.wifiLock.acquire();
						}
						wifiScanner.context.registerReceiver(
								wifiScanner.scanResultsReceiver,
								new IntentFilter("android.net.wifi.SCAN_RESULTS"));
						// One scan runs immediately, then WifiScanTask runs on a fixed-rate timer
						// every 5000 ms with no initial delay.
						wifiScanner.startScan();
						final WifiScanTask scanTask = new WifiScanTask(wifiScanner);
						wifiScanner.scanTimer = new Timer();
						wifiScanner.scanTimer.scheduleAtFixedRate(scanTask, 0L, 5000L);
					}
				}
				// Set only after every scanner has started.
				scanManager.running = true;
			}
			// Registration happens whether or not scanning was already running.
			RadioScanDispatcher.register(this);
			AppStateDispatcher.register(this);
			this.state = ManagerState.NAVIGATION_STARTED;
		} else {
			this.state = ManagerState.LOADING_NAVIGATION_TO_BE_STARTED;
		}
	}

	/**
	 * Only NAVIGATION_STARTED is torn down; a pending navigation request is cancelled by returning
	 * to LOADING, and other states change only through stopping any mockup.
	 */
	@Override
	public synchronized void stopNavigation() {
		this.stopMockupLocation();
		if (this.state.equals(ManagerState.NAVIGATION_STARTED)) {
			if (scanManager.running) {
				// Periodic scanning is cancelled before the radios stop.
				scanManager.cancelPeriodicScan();
				if (scanManager.bleEnabled
						&& scanManager.bleScannerProvider.scanner != null
						&& scanManager.bleScannerProvider.scanner.scanning) {
					final BleScanner bleScanner = scanManager.bleScannerProvider.scanner;
					// Unregistering the receiver, stopping the monitor and clearing scanning
					// happen under the same scanner lock used in startNavigation.
					synchronized (bleScanner) {
						final BluetoothAdapterMonitor monitor = bleScanner.adapterMonitor;
						monitor.context.unregisterReceiver(monitor.receiver);
						monitor.stop();
						bleScanner.scanning = false;
					}
				}
				if (scanManager.auxiliaryScanEnabled) {
					scanManager.auxiliaryScanner.stop();
				}
				if (scanManager.wifiEnabled) {
					scanManager.wifiScanner.stop();
				}
				scanManager.running = false;
			}
			this.scanManager.wifiScanner.stop();
			RadioScanDispatcher.unregister(this);
			AppStateDispatcher.unregister(this);
			super.stopNavigation();
			if (this.tracker != null) {
				this.tracker.stop();
			}
			// locationConfirmed and firstUpdateSent are kept, so a later start delivers updates
			// without waiting for a new CONFIRMED status and creates no new TrackerStarter.
			this.state = ManagerState.IDLE;
		} else if (this.state.equals(ManagerState.LOADING_NAVIGATION_TO_BE_STARTED)) {
			this.state = ManagerState.LOADING;
		}
	}

	/**
	 * No effect unless scanning is running.
	 */
	public final void switchToForeground() {
		if (scanManager.running) {
			scanManager.cancelPeriodicScan();
			scanManager.setScanMode(ScanMode.FOREGROUND);
		}
	}

	/**
	 * Records the start time and cancels any earlier periodic timer so only one runs. The interval
	 * is in seconds: 30 gives a period of 30000 ms, first run at once; an interval of zero or less
	 * makes scheduleAtFixedRate throw IllegalArgumentException.
	 */
	public final void startPeriodicScan() {
		if (scanManager.running) {
			scanManager.periodicScanStartTime = System.currentTimeMillis();
			scanManager.cancelPeriodicScan();
			final PeriodicScanTask scanTask = new PeriodicScanTask(scanManager);
			scanManager.periodicScanTimer = new Timer();
			final long period = 1000L * LocationConfig.getInstance().periodicScanInterval;
			scanManager.periodicScanTimer.scheduleAtFixedRate(scanTask, 0, period);
		}
	}

	@Override
	public final void onLocationUpdated(final GeoLocation location,
			final double accuracy, final LocationStatus status,
			final LocationSource source) {
		super.onLocationUpdated(location, accuracy, status, source);

		// Latch step: before the first CONFIRMED status nothing reaches geofencing or listeners,
		// and after it later statuses cannot clear it.
		if (!this.locationConfirmed) {
			this.locationConfirmed = status == LocationStatus.CONFIRMED;
		}
		if (this.locationConfirmed) {
			this.geofencingManager.updateLocation(location);
			// Accuracy is clamped to [minAccuracy, maxAccuracy] and then scaled. With min 2, max
			// 20 and scale 1.5, a raw value of 1 becomes 3, 10 becomes 15 and 50 becomes 30.
			this.notifyLocationUpdated(
					location,
					Math.min(
							Math.max(accuracy, this.config.minAccuracy),
							this.config.maxAccuracy)
							* this.config.accuracyScale,
					status);
		}
		// sensorManager is set in onMapLoaded, so this starts only after the map loads and is
		// skipped for null locations.
		if (this.sensorManager != null && location != null) {
			MotionSensorManager.notifyLocationUpdate();
		}
		// Only confirmed Wi-Fi-sourced updates are logged, with the raw accuracy rather than the
		// clamped value sent to listeners.
		if (this.tracker != null && this.locationConfirmed
				&& source == LocationSource.WIFI) {
			if (!this.firstUpdateSent) {
				// The object is not kept; building it is the whole call, done once per manager.
				new TrackerStarter(this.tracker, this.tracker.sessionInfo);
				this.firstUpdateSent = true;
			}
			final long timestamp = TimeSource.now();
			if (tracker.locationLoggingEnabled) {
				tracker.locationLogger.log(timestamp, location, accuracy,
						this.altitude, status, source);
			}
		}
	}

	@Override
	public final void onHeadingUpdated(final double heading,
			final HeadingStatus status) {
		super.onHeadingUpdated(heading, status);
		if (this.locationConfirmed) {
			for (final LocationListener listener : this.listeners) {
				// Heading is converted from radians to degrees, e.g. π/2 becomes 90, and is sent
				// only after the location latch is set.
				this.handler.post(new HeadingUpdateNotifier(listener, (heading * 180)
						/ Math.PI, status));
			}
		}
	}

	public final void onWifiScanResults(
			final ArrayList<WifiScanResult> scanResults) {
		// The scan is logged against the last location and status, and only when the last fix came
		// from Wi-Fi.
		if (this.tracker != null && this.locationConfirmed
				&& this.lastSource == LocationSource.WIFI) {
			if (tracker.scanLoggingEnabled) {
				final ScanRecord record = new ScanRecord(scanResults,
						this.lastLocation, tracker.sessionInfo);
				tracker.scanLogger.log(record, this.lastStatus);
			}
		}
		// lastKnownRadioTime is refreshed whenever a known radio is in range, with or without a
		// tracker.
		if (this.hasKnownRadioInRange()) {
			this.scanManager.lastKnownRadioTime = System.currentTimeMillis();
		}
	}

	public final void onKnownRadiosUpdated(final List<KnownRadio> radios) {
		// Same in-range refresh as the Wi-Fi scan path.
		if (this.hasKnownRadioInRange()) {
			this.scanManager.lastKnownRadioTime = System.currentTimeMillis();
		}
	}

	@Override
	public final void onMotionTypeChanged(final int type) {
		super.onMotionTypeChanged(type);
		// Motion types are forwarded whether or not a location has been confirmed.
		for (final LocationListener listener : this.listeners) {
			this.handler.post(new MotionTypeNotifier(listener, type));
		}
	}

	private void notifyLocationUpdated(final GeoLocation location,
			final double accuracy, final LocationStatus status) {
		for (final LocationListener listener : this.listeners) {
			this.handler.post(new LocationUpdateNotifier(listener, location,
					accuracy, status));
		}
	}

	public static boolean isWifiTurnedOn(final Context context) {
		return WifiScanner.isWifiEnabled(context);
	}

	public static boolean isWifiEnabled(final Context context) {
		return WifiScanner.isWifiEnabled(context);
	}

	public static boolean isBleEnabled(final Context context) {
		boolean available = false;
		// Returns false below Android API 18, when there is no adapter or when Bluetooth is off.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			final BluetoothManager manager = (BluetoothManager) context
					.getSystemService(Context.BLUETOOTH_SERVICE);
			final BluetoothAdapter adapter = manager.getAdapter();
			if (adapter != null && adapter.isEnabled()) {
				available = true;
			}
		}
		return available;
	}

	public static boolean isBleAvailable(final Context context) {
		boolean available = false;
		// Reports hardware BLE support only; below API 18 it is always false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			available = context.getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_BLUETOOTH_LE);
		}
		return available;
	}

	@Override
	public Floor getFloorNr() {
		return super.getFloorNr();
	}

	@Override
	public String getMapVersionId() {
		return super.getMapVersionId();
	}

	public static String getSdkVersion() {
		return BasePositionManager.getSdkVersion();
	}

	@Override
	public MicelloCoordinate convertToMicelloCoordinate(
			final GeoLocation location) {
		return super.convertToMicelloCoordinate(location);
	}

	@Override
	public final void onSettingsChanged(final LocationSettings settings) {
		super.onSettingsChanged(settings);
	}

	public boolean isKnownRadioInRange() {
		return super.hasKnownRadioInRange();
	}

	public final boolean isNavigating() {
		// state is non-null from construction, so this works even while loading.
		return this.state.isNavigating();
	}

	public static String getServiceKey(final Context context) {
		// The same key store supplies the key given to DefaultTracker.
		return ServiceKeyStore.getInstance(context).getKey();
	}

	public GeofencingManager getGeofencingManager() {
		return this.geofencingManager;
	}

	public final void setGeofencingManager(
			final GeofencingManager geofencingManager) {
		this.geofencingManager = geofencingManager;
	}

	@Override
	public ShortestPath getShortestPath(final GeoLocation start,
			final GeoLocation end) throws MockupException {
		return super.getShortestPath(start, end);
	}

	@Override
	public final PositioningWorker createTask(
			final TaskParams params,
			final TaskListener listener) {
		return new DefaultPositioningWorker(params, listener);
	}

	@Override
	public final Class<? extends PositioningWorker> getWorkerClass() {
		return DefaultPositioningWorker.class;
	}

	/**
	 * Static accessors let loader and notifier code reach private fields.
	 */
	public static Context getContext(final PositionManager manager) {
		return manager.context;
	}

	/**
	 * Posts through handler, so listeners hear of loading on the handler's thread.
	 */
	public static void notifyManagerLoaded(final PositionManager manager) {
		for (final LocationListener listener : manager.listeners) {
			manager.handler.post(new LoadedNotifier(listener));
		}
	}

	public static void notifyManagerReset(final PositionManager manager) {
		for (final LocationListener listener : manager.listeners) {
			manager.handler.post(new ResetNotifier(listener));
		}
	}

	public static void notifyLoadingError(final PositionManager manager,
			final String message) {
		// The error is kept so listeners registering later still receive it. Nothing clears it.
		manager.lastError = message;
		for (final LocationListener listener : manager.listeners) {
			manager.handler.post(new LoadingErrorNotifier(listener, message));
		}
	}

	/**
	 * Goes straight to listeners, skipping the confirmation latch, accuracy clamping, geofencing
	 * and tracker logging.
	 */
	public static void notifyLocation(final PositionManager manager,
			final GeoLocation location, final double accuracy,
			final LocationStatus status) {
		manager.notifyLocationUpdated(location, accuracy, status);
	}

}
