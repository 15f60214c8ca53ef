package com.dorvofen.location;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.*;
import android.bluetooth.le.*;
import android.content.*;
import android.content.pm.*;
import android.hardware.*;
import android.net.wifi.*;
import android.os.*;

import java.io.IOException;
import java.lang.reflect.*;
import java.net.URL;
import java.time.Duration;
import java.util.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import unnamed.*;

@RunWith(RobolectricTestRunner.class)
public class PositionManagerTest {

	private static final String[] RADIOS = { "02:00:00:00:00:01", "02:00:00:00:00:02",
			"02:00:00:00:00:03" };
	private final Context context = RuntimeEnvironment.getApplication();
	private final WifiManager wifi = context.getSystemService(WifiManager.class);
	private final BluetoothAdapter adapter = context.getSystemService(BluetoothManager.class)
			.getAdapter();
	private final List<String> events = new ArrayList<>();
	private final LocationListener recorder = listener(events);
	private Object[] last;

	/** A listener that notes each call as "method arguments". */
	private LocationListener listener(List<String> calls) {
		return (LocationListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { LocationListener.class }, (proxy, method, args) -> {
					if (method.getName().equals("equals")) {
						return proxy == args[0];
					}
					last = args;
					calls.add((method.getName() + " " + (args == null ? "" : args[args.length - 1]))
							.trim());
					return null;
				});
	}

	private static String get(String path) throws IOException {
		return new String(new URL("http://localhost:8087" + path).openStream().readAllBytes());
	}

	private PositionManager start(String building) throws Exception {
		for (int i = 0; i < 100; i++) {
			try {
				get("/track");
				break;
			} catch (IOException e) {
				if (i == 0) {
					java.lang.Process stub = new ProcessBuilder(System.getProperty("java.home")
							+ "/bin/java", "stubs/StubServer.java").inheritIO().start();
					Runtime.getRuntime().addShutdownHook(new Thread(stub::destroy));
				}
				Thread.sleep(100);
			}
		}
		PositionManager manager = new PositionManager(context, building, "app-key");
		manager.registerListener(recorder);
		return manager;
	}

	private PositionManager load(String building) throws Exception {
		PositionManager manager = start(building);
		await();
		return manager;
	}

	private void await() throws Exception {
		for (int i = 0; i < 100 && events.isEmpty(); i++) {
			Thread.sleep(50);
			idle(0);
		}
	}

	private static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private void scan(int level, String... bssids) {
		List<android.net.wifi.ScanResult> results = new ArrayList<>();
		for (String bssid : bssids) {
			android.net.wifi.ScanResult result = new android.net.wifi.ScanResult();
			result.BSSID = bssid;
			result.level = level;
			results.add(result);
		}
		shadowOf(wifi).setScanResults(results);
		context.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		idle(0);
	}

	private void beacons() {
		ScanCallback callback = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()
				.iterator().next();
		for (int i = 1; i <= 3; i++) {
			callback.onScanResult(1, new android.bluetooth.le.ScanResult(adapter.getRemoteDevice(
					"C0:00:00:00:00:0" + i), null, -40, 0));
		}
		idle(0);
	}

	@Test
	public void parcelsGiveBackWhatWasWritten() {
		Parcel parcel = Parcel.obtain();
		new HeadingUpdate(1.5, HeadingStatus.HIGH).writeToParcel(parcel, 0);
		new LocationParcel(() -> new Identifier("shop-7")).writeToParcel(parcel, 0);
		new MotionTypeParcel(MotionType.STANDING).writeToParcel(parcel, 0);
		new MotionTypeParcel(MotionType.WALKING).writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		assertEquals("HeadingUpdate [heading=1.5, status=HIGH]",
				HeadingUpdate.CREATOR.createFromParcel(parcel).toString());
		Parcel copy = Parcel.obtain();
		LocationParcel.CREATOR.createFromParcel(parcel).writeToParcel(copy, 0);
		MotionTypeParcel.CREATOR.createFromParcel(parcel).writeToParcel(copy, 0);
		MotionTypeParcel.CREATOR.createFromParcel(parcel).writeToParcel(copy, 0);
		copy.setDataPosition(0);
		assertEquals("shop-7", copy.readString());
		assertEquals(MotionType.STANDING - 1, copy.readInt());
		assertEquals(MotionType.WALKING - 1, copy.readInt());
	}

	@Test
	public void loadsBuildingWithSettingsListenersAndMapQueries() throws Exception {
		PositionManager manager = load("demo");
		assertEquals(List.of("didFinishLoadingManager"), events);
		assertEquals(Integer.valueOf(42), manager.buildingId);
		assertEquals("2026-12-01", manager.getMapVersionId());
		assertEquals(0, manager.getFloorNr().number);
		LocationConfig config = LocationConfig.getInstance();
		assertEquals(1.5, config.accuracyScale, 0);
		assertTrue(config.trackingEnabled && config.radioSources.usesBle()
				&& manager.shouldDisableNetworks());
		assertEquals(5101, manager.convertToMicelloCoordinate(new GeoLocation(52, 4, 1)).levelId);
		List<GeoLocation> path = manager.getShortestPath(new GeoLocation(52, 4, 0),
				new GeoLocation(52.0003, 4.001, 1)).points;
		assertEquals(7, path.size());
		assertEquals(1, path.get(5).floor);
		assertThrows(MockupException.class, () -> manager.getShortestPath(
				new GeoLocation(52, 4, 0), new GeoLocation(52.001, 4.002, 1)));
		List<String> late = new ArrayList<>();
		manager.registerListener(listener(late));
		assertEquals(events, late);
		manager.unregisterListener(recorder);
		PositionManager.notifyManagerReset(manager);
		idle(0);
		assertEquals(2, late.size());
		assertEquals(1, events.size());
	}

	@Test
	public void oneFloorBuildingLoadsAndUnknownOneFails() throws Exception {
		assertEquals(0, load("annex").getFloorNr().number);
		events.clear();
		PositionManager manager = load("nowhere");
		assertEquals(1, events.size());
		assertTrue(events.get(0).startsWith("errorWhileLoadingManager Loading failed"));
		manager.registerListener(recorder);
		assertEquals(events.get(0), events.get(1));
	}

	@Test
	public void warnsOfRadiosSwitchedOffAndChecksTheDevice() throws Exception {
		wifi.setWifiEnabled(false);
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE,
				true);
		load("demo");
		idle(0);
		assertEquals(List.of("didFinishLoadingManager", "errorWifiNotEnabled",
				"errorBleNotEnabled"), events);
		assertFalse(PositionManager.isWifiTurnedOn(context) || PositionManager.isBleEnabled(context));
		assertTrue(PositionManager.isBleAvailable(context));
		assertEquals(PositionManager.getServiceKey(context), PositionManager.getServiceKey(context));
		assertEquals("1.0.0", PositionManager.getSdkVersion());
	}

	@Test
	public void navigatesOnWifi() throws Exception {
		PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(
				context.getPackageName());
		info.requestedPermissions = new String[] { "android.permission.WAKE_LOCK" };
		info.requestedPermissionsFlags = new int[] { PackageInfo.REQUESTED_PERMISSION_GRANTED };
		int network = wifi.addNetwork(new WifiConfiguration());
		PositionManager manager = load("demo");
		GeofencingManager geofencing = new GeofencingManager();
		manager.setGeofencingManager(geofencing);
		manager.startNavigation();
		assertTrue(manager.isNavigating() && !shadowOf(wifi).isNetworkEnabled(network));
		assertEquals(1, shadowOf(wifi).getActiveLockCount());
		scan(-40, RADIOS[0], RADIOS[1]);
		assertTrue(manager.isKnownRadioInRange());
		assertEquals(1, events.size());
		scan(-40, RADIOS);
		// each radio is 1 m away: accuracy 1, clamped to minAccuracy 2, scaled by 1.5
		assertEquals("didUpdateLocation CONFIRMED", events.get(1));
		assertEquals("52.0002, 4.0005, floor 0 3.0", last[0] + " " + last[1]);
		assertSame(last[0], geofencing.location);
		scan(-40, RADIOS[2]);
		assertEquals("didUpdateLocation NOT_CONFIRMED", events.get(2));
		scan(-40, "02:00:00:00:00:99");
		assertFalse(manager.isKnownRadioInRange());
		manager.stopNavigation();
		scan(-40, RADIOS);
		assertEquals(3, events.size());
		assertFalse(manager.isNavigating());
		assertTrue(shadowOf(wifi).isNetworkEnabled(network));
		assertEquals(0, shadowOf(wifi).getActiveLockCount());
	}

	@Test
	public void navigatesOnBleBeacons() throws Exception {
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE,
				true);
		shadowOf(adapter).setEnabled(true);
		PositionManager manager = load("demo");
		manager.startNavigation();
		beacons();
		assertEquals("didUpdateLocation CONFIRMED", events.get(1));
		assertEquals(52.000233, ((GeoLocation) last[0]).latitude, 1e-6);
		assertTrue(manager.isKnownRadioInRange());
		// a scan ended by a discovery starts again when the discovery is over
		BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
		scanner.stopScan(shadowOf(scanner).getScanCallbacks().iterator().next());
		context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		idle(0);
		assertEquals(1, shadowOf(scanner).getScanCallbacks().size());
		manager.stopNavigation();
		assertTrue(shadowOf(scanner).getScanCallbacks().isEmpty());
	}

	@Test
	public void startsOnLoadingAndScansPeriodicallyInBackground() throws Exception {
		PositionManager manager = start("demo");
		manager.startNavigation();
		assertFalse(manager.isNavigating());
		await();
		assertTrue(manager.isNavigating());
		Field field = PositionManager.class.getDeclaredField("scanManager");
		field.setAccessible(true);
		ScanManager scans = (ScanManager) field.get(manager);
		ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
		activity.stop();
		for (int i = 0; i < 50 && !scans.wifiScanner.suspended; i++) {
			Thread.sleep(20);
		}
		assertTrue(scans.wifiScanner.suspended && scans.periodicScanTimer != null);
		activity.start();
		assertFalse(scans.wifiScanner.suspended || scans.periodicScanTimer != null);
		manager.stopNavigation();
	}

	@Test
	public void mockupWalksAPathAndStops() throws Exception {
		PositionManager manager = load("demo");
		manager.startMockupLocation(manager.getShortestPath(new GeoLocation(52, 4, 0),
				new GeoLocation(52.0003, 4.001, 1)).points, 10);
		idle(0);
		assertEquals("52.0, 4.0, floor 0", last[0].toString());
		// 50 m: the 34.23 m east to the corner, then 15.77 m north
		idle(5);
		assertEquals(52.0001418, ((GeoLocation) last[0]).latitude, 1e-7);
		assertEquals(4.0005, ((GeoLocation) last[0]).longitude, 1e-9);
		idle(100);
		assertEquals("52.0003, 4.001, floor 1", last[0].toString());
		manager.stopMockupLocation();
		int reported = events.size();
		idle(5);
		assertEquals(reported, events.size());
	}

	@Test
	public void mockupWaitsForLoadingAndGivesWayToNavigation() throws Exception {
		PositionManager manager = start("demo");
		manager.startMockupLocation(new GeoLocation(52, 4, 0));
		await();
		assertEquals(List.of("didFinishLoadingManager", "didUpdateLocation CONFIRMED"), events);
		manager.startNavigation();
		assertThrows(MockupException.class, () -> manager.startMockupLocation(new GeoLocation(52, 4,
				0)));
		idle(5);
		assertEquals(2, events.size());
		PositionManager.notifyLocation(manager, new GeoLocation(52, 4, 1), 1,
				LocationStatus.CONFIRMED);
		idle(0);
		assertEquals("52.0, 4.0, floor 1", last[0].toString());
		manager.stopNavigation();
	}

	private void sense(int type, int accuracy, float... values) {
		SensorManager sensors = context.getSystemService(SensorManager.class);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(
				sensors.getDefaultSensor(type)).setValues(values).setAccuracy(accuracy)
				.setTimestamp(1).build());
		idle(0);
	}

	@Test
	public void sensorsGiveHeadingAndMotionType() throws Exception {
		SensorManager sensors = context.getSystemService(SensorManager.class);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		PositionManager manager = load("demo");
		manager.startNavigation();
		// a quarter turn clockwise about the vertical: facing east
		sense(Sensor.TYPE_ROTATION_VECTOR, 3, 0, 0, -0.70710677f, 0.70710677f);
		assertEquals(1, events.size());
		scan(-40, RADIOS);
		assertEquals("didUpdateHeading HIGH", events.get(2));
		assertEquals(90, (double) last[0], 1e-3);
		for (int i = 0; i < 6; i++) {
			sense(Sensor.TYPE_ACCELEROMETER, 3, 0, 0, i % 2 * 10 + 5);
		}
		assertEquals(List.of("didUpdateMotionType 1", "didUpdateMotionType 2"), events.subList(3, 5));
		manager.stopNavigation();
	}

	@Test
	public void tracksConfirmedWifiLocationsAndScans() throws Exception {
		shadowOf(context.getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(
				Sensor.TYPE_PRESSURE));
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE,
				true);
		shadowOf(adapter).setEnabled(true);
		PositionManager manager = load("demo");
		manager.startNavigation();
		sense(Sensor.TYPE_PRESSURE, 3, 1000);
		scan(-40, RADIOS[0]);
		scan(-40, RADIOS);
		beacons();
		manager.stopNavigation();
		String key = PositionManager.getServiceKey(context), sent = "";
		for (int i = 0; i < 100 && !sent.contains("stop"); i++) {
			Thread.sleep(50);
			sent = "";
			for (String line : get("/track").split("\n")) {
				JSONObject record = new JSONObject(line);
				if (line.contains(key)) {
					sent += record.optString("type") + record.optString("source") + " ";
				}
				if (record.has("altitude") && line.contains(key)) {
					assertEquals(110.9, record.getDouble("altitude"), 0.1);
				}
			}
		}
		assertEquals("start locationWIFI scan stop ", sent);
	}
}
