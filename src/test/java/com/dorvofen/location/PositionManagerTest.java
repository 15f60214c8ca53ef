/*
 * Exercises PositionManager under Robolectric by feeding it simulated Wi-Fi scan broadcasts,
 * sensor events, BLE scan callbacks and main-looper time, then checking what reaches its listener.
 * A dynamic-proxy recorder turns every listener call into a string in events and keeps its
 * arguments in last, so each test asserts on the order and content of callbacks. Loading and
 * navigation finish off the test thread, so await and idle must run before anything is checked.
 * The tracking test reads records back from the server on localhost:8087, so that server must be
 * running.
 */
package com.dorvofen.location;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.*;
import android.content.*;
import android.content.pm.*;
import android.hardware.*;
import android.net.wifi.WifiManager;
import android.os.*;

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

import unnamed.ScanManager;

@RunWith(RobolectricTestRunner.class)
public class PositionManagerTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final WifiManager wifi = context.getSystemService(WifiManager.class);
	private final List<String> events = new ArrayList<>();
	/**
	 * Arguments of the most recent listener call; the tests read the location, status or heading
	 * from it by position.
	 */
	private Object[] last;
	/** Notes each call as "method lastArgument". */
	private final LocationListener recorder = (LocationListener) Proxy.newProxyInstance(getClass()
			.getClassLoader(), new Class<?>[] { LocationListener.class }, (proxy, method, args) -> {
				// equals is answered by identity and not recorded, since returning null like the
				// other calls would fail when it is unboxed to boolean.
				if (method.getName().equals("equals")) {
					return proxy == args[0];
				}
				last = args;
				// A call without arguments records just its name, as "didFinishLoadingManager";
				// otherwise the last argument is appended, so a heading update whose last argument
				// is HeadingStatus.HIGH gives "didUpdateHeading HIGH".
				events.add(method.getName() + (args == null ? "" : " " + args[args.length - 1]));
				return null;
			});

	private PositionManager load(String building) {
		PositionManager manager = new PositionManager(context, building, "app-key");
		manager.registerListener(recorder);
		return manager;
	}

	/** Waits for the load, and lets the scan that navigation starts with pass. */
	private void await() throws Exception {
		// Polls for up to 100 times 50 ms, about 5 s, and idles the main looper each time so that
		// posted callbacks run; it stops at the first event. If nothing arrives it simply returns
		// and the later assertions fail.
		for (int i = 0; i < 100 && events.isEmpty(); i++) {
			Thread.sleep(50);
			idle(0);
		}
		Thread.sleep(300);
	}

	/**
	 * With 0 only tasks already due run; a positive count moves the paused looper's clock forward,
	 * which fires delayed work such as mockup steps.
	 */
	private static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** Hears the map's Wi-Fi radios 02:00:00:00:00:0n, at -n dBm. */
	private void scan(int... radios) {
		List<android.net.wifi.ScanResult> results = new ArrayList<>();
		for (int radio : radios) {
			results.add(new android.net.wifi.ScanResult());
			results.get(results.size() - 1).BSSID = "02:00:00:00:00:0" + radio;
			results.get(results.size() - 1).level = -radio;
		}
		shadowOf(wifi).setScanResults(results);
		// idle(0) lets the registered receiver handle the broadcast before scan returns. For
		// example, scan(1, 2) delivers ...:01 at -1 dBm and ...:02 at -2 dBm.
		context.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		idle(0);
	}

	private void sense(int type, float... values) {
		SensorManager sensors = context.getSystemService(SensorManager.class);
		// getDefaultSensor finds only sensors added to the shadow beforehand, as the beacon test
		// does. Accuracy 3 is SENSOR_STATUS_ACCURACY_HIGH.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(
				sensors.getDefaultSensor(type)).setValues(values).setAccuracy(3).build());
		idle(0);
	}

	@Test
	public void parcelsGiveBackWhatWasWritten() {
		// All three objects go into one parcel and are read back in the same order. Equal bytes
		// show that each reader consumes exactly what its writer wrote, since a misaligned read
		// would shift every later value.
		Parcel parcel = Parcel.obtain(), copy = Parcel.obtain();
		new HeadingUpdate(1.5, HeadingStatus.HIGH).writeToParcel(parcel, 0);
		new LocationParcel(() -> new Identifier("shop-7")).writeToParcel(parcel, 0);
		new MotionTypeParcel(MotionType.STANDING).writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		HeadingUpdate.CREATOR.createFromParcel(parcel).writeToParcel(copy, 0);
		LocationParcel.CREATOR.createFromParcel(parcel).writeToParcel(copy, 0);
		MotionTypeParcel.CREATOR.createFromParcel(parcel).writeToParcel(copy, 0);
		assertArrayEquals(parcel.marshall(), copy.marshall());
	}

	@Test
	public void loadsBuildingsAndAnswersMapAndDeviceQueries() throws Exception {
		PositionManager manager = load("demo");
		await();
		assertEquals("[didFinishLoadingManager] 42 2026-12-01 0", events + " "
				+ manager.buildingId + " " + manager.getMapVersionId() + " "
				+ manager.getFloorNr().number);
		// A point on floor 1 maps to level 5101.
		assertEquals(5101, manager.convertToMicelloCoordinate(new GeoLocation(52, 4, 1)).levelId());
		List<GeoLocation> path = manager.getShortestPath(new GeoLocation(52, 4, 0),
				new GeoLocation(52.0003, 4.001, 1)).points();
		assertEquals(7, path.size());
		assertThrows(MockupException.class, () -> manager.getShortestPath(path.get(0),
				new GeoLocation(52.001, 4.002, 1)));
		// The first reset reaches the recorder and the second, sent while it is unregistered, does
		// not. Registering again delivers one more event, which makes three with the load.
		PositionManager.notifyManagerReset(manager);
		idle(0);
		manager.unregisterListener(recorder);
		PositionManager.notifyManagerReset(manager);
		idle(0);
		manager.registerListener(recorder);
		assertEquals(3, events.size());
		events.clear();
		PositionManager failed = load("nowhere");
		await();
		failed.registerListener(recorder);
		assertTrue(events.get(1).startsWith("errorWhileLoadingManager Loading failed"));
		// A second registration is handed the same loading error again.
		assertEquals(events.get(0), events.get(1));
		events.clear();
		// With Wi-Fi off and BLE present but the adapter not enabled, a successful load is
		// followed by both errors in this order.
		wifi.setWifiEnabled(false);
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE,
				true);
		load("demo");
		await();
		assertEquals("[didFinishLoadingManager, errorWifiNotEnabled, errorBleNotEnabled]",
				events.toString());
	}

	@Test
	public void navigatesOnWifiFromLoadingAndScansPeriodicallyInBackground() throws Exception {
		// The network lets the test see that navigation disables it and stopNavigation enables it
		// again.
		int network = wifi.addNetwork(new android.net.wifi.WifiConfiguration());
		GeofencingManager geofencing = new GeofencingManager();
		PositionManager manager = load("demo");
		manager.setGeofencingManager(geofencing);
		manager.startNavigation();
		// Navigation does not begin before the load; it starts by itself once loading completes.
		assertFalse(manager.isNavigating());
		await();
		assertTrue(manager.isNavigating() && !shadowOf(wifi).isNetworkEnabled(network));
		scan(1, 2);
		assertTrue(manager.isKnownRadioInRange());
		// Three scans give only two location updates; the last argument of each is its
		// confirmation status.
		scan(1, 2, 3);
		scan(3, 0);
		// clamped to 2, scaled by 1.5; on the strongest radio's floor
		assertEquals("[didFinishLoadingManager, didUpdateLocation CONFIRMED, didUpdateLocation "
				+ "NOT_CONFIRMED] 3.0 1", events + " " + last[1] + " " + manager.getFloorNr().number);
		// The geofencing manager receives the same object the listener did.
		assertSame(last[0], geofencing.location);
		scan(9);
		assertFalse(manager.isKnownRadioInRange());
		// The scanner state is private, so reflection reaches it.
		Field field = PositionManager.class.getDeclaredField("scanManager");
		field.setAccessible(true);
		ScanManager scans = (ScanManager) field.get(manager);
		unnamed.WifiScanner scanner = scans.wifiScanner;
		ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
		// Stopping the only activity puts the app in the background, which suspends Wi-Fi
		// scanning.
		activity.stop();
		Thread.sleep(300);
		assertTrue(scanner.suspended);
		Timer timer = scans.periodicScanTimer;
		manager.startPeriodicScan();
		// A cancelled java.util.Timer throws IllegalStateException on schedule, so this shows
		// startPeriodicScan cancelled the timer it replaced.
		assertThrows(IllegalStateException.class, () -> timer.schedule(null, 0));
		activity.start();
		assertFalse(scanner.suspended);
		manager.stopNavigation();
		scan(1, 2, 3);
		// Once navigation stops, further scans add no events.
		assertEquals(3, events.size());
		assertTrue(!manager.isNavigating() && shadowOf(wifi).isNetworkEnabled(network));
	}

	@Test
	public void navigatesOnBeaconsWithSensorsAndTracking() throws Exception {
		for (int type : new int[] { Sensor.TYPE_ROTATION_VECTOR, Sensor.TYPE_ACCELEROMETER,
				Sensor.TYPE_PRESSURE }) {
			shadowOf(context.getSystemService(SensorManager.class)).addSensor(ShadowSensor
					.newInstance(type));
		}
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE,
				true);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		adapter.enable();
		PositionManager manager = load("demo");
		await();
		manager.startNavigation();
		// A quarter turn about the vertical axis, which the test expects to read as heading 90.
		sense(Sensor.TYPE_ROTATION_VECTOR, 0, 0, -0.70710677f, 0.70710677f);
		sense(Sensor.TYPE_PRESSURE, 1000);
		scan(1);
		// One radio alone gives no location update.
		assertEquals(1, events.size());
		scan(1, 2, 3);
		assertEquals(90, (double) last[0], 1e-3);
		for (int i = 0; i < 6; i++) {
			// The z axis alternates 5, 15, 5, 15, 5, 15, which is expected to yield motion types 1
			// and 2.
			sense(Sensor.TYPE_ACCELEROMETER, 0, 0, i % 2 * 10 + 5);
		}
		BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
		ScanCallback callback = shadowOf(scanner).getScanCallbacks().iterator().next();
		callback.onScanResult(1, new ScanResult(adapter.getRemoteDevice("C0:00:00:00:00:03"), null,
				-40, 0));
		idle(0);
		assertTrue(events.containsAll(List.of("didUpdateHeading HIGH", "didUpdateMotionType 1",
				"didUpdateMotionType 2")));
		assertEquals(52.0005, manager.getGeofencingManager().location.latitude(), 0);
		scanner.stopScan(callback);
		// After the scan is stopped from outside, the discovery-finished broadcast makes the
		// manager register a scan callback again.
		context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		idle(0);
		assertEquals(1, shadowOf(scanner).getScanCallbacks().size());
		manager.stopNavigation();
		assertTrue(shadowOf(scanner).getScanCallbacks().isEmpty());
		// the service key stays the tracker's
		String key = PositionManager.getServiceKey(context), sent = "";
		// Polls for about 5 s until a stop record with altitude 0 arrives. Each pass rebuilds sent
		// from this device's records only, as type followed by altitude.
		for (int i = 0; i < 100 && !sent.endsWith("stop0"); i++) {
			Thread.sleep(50);
			sent = "";
			for (String line : new String(new URL("http://localhost:8087/track").openStream()
					.readAllBytes()).split("\n")) {
				JSONObject record = new JSONObject(line);
				sent += line.contains(key) ? record.optString("type") + record.optInt("altitude") : "";
			}
		}
		// no BLE location
		assertEquals("start0location110scan0stop0", sent);
	}

	@Test
	public void mockupWalksAPathFromLoadingUntilNavigation() throws Exception {
		PositionManager manager = load("demo");
		// After 5 s the comment below counts 50 m, so the last argument acts as metres per second.
		manager.startMockupLocation(List.of(new GeoLocation(52, 4, 0), new GeoLocation(52,
				4.0005, 0), new GeoLocation(52.0003, 4.0005, 1)), 10);
		await();
		assertEquals(new GeoLocation(52, 4, 0), last[0]);
		// 50 m: 34.23 m east, then 15.77 m of the 33.6 m to the floor above
		idle(5);
		GeoLocation location = (GeoLocation) last[0];
		// 15.77 / 33.6 of the 0.0003 degree rise to the next point is about 0.0001408.
		assertEquals(52.0001408, location.latitude(), 1e-7);
		idle(100);
		// After 100 s the walk has ended and stays on the last point.
		assertEquals(new GeoLocation(52.0003, 4.0005, 1), last[0]);
		manager.startNavigation();
		assertThrows(MockupException.class, () -> manager.startMockupLocation(location));
		int reported = events.size();
		// While navigating, mockup steps no longer reach the listener.
		idle(5);
		assertEquals(reported, events.size());
		manager.stopNavigation();
	}
}
