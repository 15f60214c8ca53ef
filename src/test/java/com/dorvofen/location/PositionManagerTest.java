package com.dorvofen.location;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.*;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.content.*;
import android.content.pm.*;
import android.hardware.*;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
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

import unnamed.LocationConfig;
import unnamed.ScanManager;
import unnamed.WifiScanner;

@RunWith(RobolectricTestRunner.class)
public class PositionManagerTest {

	private static final String[] RADIOS = { "02:00:00:00:00:01", "02:00:00:00:00:02",
			"02:00:00:00:00:03" };
	private final Context context = RuntimeEnvironment.getApplication();
	private final WifiManager wifi = context.getSystemService(WifiManager.class);
	private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	private final SensorManager sensors = context.getSystemService(SensorManager.class);
	private final List<String> events = new ArrayList<>();
	private final LocationListener recorder = listener(events);
	private Object[] last;

	/** Notes each call as "method lastArgument". */
	private LocationListener listener(List<String> calls) {
		return (LocationListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { LocationListener.class }, (proxy, method, args) -> {
					if (method.getName().equals("equals")) {
						return proxy == args[0];
					}
					last = args;
					calls.add(method.getName() + (args == null ? "" : " " + args[args.length - 1]));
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

	/** Lets the scan that navigation starts with pass, so that it repeats no result set here. */
	private static void navigate(PositionManager manager) throws Exception {
		manager.startNavigation();
		Thread.sleep(100);
		idle(0);
	}

	private static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private void scan(String... bssids) {
		List<ScanResult> results = new ArrayList<>();
		for (String bssid : bssids) {
			ScanResult result = new ScanResult();
			result.BSSID = bssid;
			result.level = -40;
			results.add(result);
		}
		shadowOf(wifi).setScanResults(results);
		context.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		idle(0);
	}

	private void enableBle() {
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE,
				true);
		shadowOf(adapter).setEnabled(true);
	}

	private ScanCallback beacons() {
		ScanCallback callback = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()
				.iterator().next();
		for (int i = 1; i <= 3; i++) {
			callback.onScanResult(1, new android.bluetooth.le.ScanResult(adapter.getRemoteDevice(
					"C0:00:00:00:00:0" + i), null, -40, 0));
		}
		idle(0);
		return callback;
	}

	private void sense(int type, float... values) {
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(
				sensors.getDefaultSensor(type)).setValues(values).setAccuracy(3).setTimestamp(1)
				.build());
		idle(0);
	}

	@Test
	public void parcelsGiveBackWhatWasWritten() {
		Parcel parcel = Parcel.obtain(), copy = Parcel.obtain();
		new HeadingUpdate(1.5, HeadingStatus.HIGH).writeToParcel(parcel, 0);
		new LocationParcel(() -> new Identifier("shop-7")).writeToParcel(parcel, 0);
		new MotionTypeParcel(MotionType.STANDING).writeToParcel(parcel, 0);
		new MotionTypeParcel(MotionType.WALKING).writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		assertEquals("HeadingUpdate [heading=1.5, status=HIGH]",
				HeadingUpdate.CREATOR.createFromParcel(parcel).toString());
		LocationParcel.CREATOR.createFromParcel(parcel).writeToParcel(copy, 0);
		MotionTypeParcel.CREATOR.createFromParcel(parcel).writeToParcel(copy, 0);
		MotionTypeParcel.CREATOR.createFromParcel(parcel).writeToParcel(copy, 0);
		copy.setDataPosition(0);
		assertEquals("shop-7 0 1", copy.readString() + " " + copy.readInt() + " " + copy.readInt());
	}

	@Test
	public void loadsBuildingWithSettingsListenersAndMapQueries() throws Exception {
		PositionManager manager = load("demo");
		assertEquals("[didFinishLoadingManager] 42 2026-12-01 0 1.5", events + " "
				+ manager.buildingId + " " + manager.getMapVersionId() + " "
				+ manager.getFloorNr().number + " " + LocationConfig.getInstance().accuracyScale);
		assertEquals(5101, manager.convertToMicelloCoordinate(new GeoLocation(52, 4, 1)).levelId);
		List<GeoLocation> path = manager.getShortestPath(new GeoLocation(52, 4, 0),
				new GeoLocation(52.0003, 4.001, 1)).points;
		assertEquals("7 1", path.size() + " " + path.get(5).floor);
		assertThrows(MockupException.class, () -> manager.getShortestPath(path.get(0),
				new GeoLocation(52.001, 4.002, 1)));
		List<String> late = new ArrayList<>();
		manager.registerListener(listener(late));
		manager.unregisterListener(recorder);
		PositionManager.notifyManagerReset(manager);
		idle(0);
		assertEquals("[didFinishLoadingManager] 2", events + " " + late.size());
	}

	@Test
	public void oneFloorBuildingLoadsAndUnknownOneFails() throws Exception {
		assertEquals(0, load("annex").getFloorNr().number);
		events.clear();
		load("nowhere").registerListener(recorder);
		assertTrue(events.get(0).startsWith("errorWhileLoadingManager Loading failed"));
		assertEquals(events.get(0), events.get(1));
	}

	@Test
	public void warnsOfRadiosSwitchedOffAndChecksTheDevice() throws Exception {
		wifi.setWifiEnabled(false);
		enableBle();
		adapter.disable();
		load("demo");
		idle(0);
		assertEquals("[didFinishLoadingManager, errorWifiNotEnabled, errorBleNotEnabled]",
				events.toString());
		assertFalse(PositionManager.isWifiTurnedOn(context) || PositionManager.isBleEnabled(context));
		assertTrue(PositionManager.isBleAvailable(context));
		assertEquals(PositionManager.getServiceKey(context), PositionManager.getServiceKey(context));
	}

	@Test
	public void navigatesOnWifiFromLoadingAndScansPeriodicallyInBackground() throws Exception {
		PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(
				context.getPackageName());
		info.requestedPermissions = new String[] { "android.permission.WAKE_LOCK" };
		info.requestedPermissionsFlags = new int[] { PackageInfo.REQUESTED_PERMISSION_GRANTED };
		int network = wifi.addNetwork(new WifiConfiguration());
		GeofencingManager geofencing = new GeofencingManager();
		PositionManager manager = start("demo");
		manager.setGeofencingManager(geofencing);
		manager.startNavigation();
		assertFalse(manager.isNavigating());
		await();
		Thread.sleep(100);
		assertTrue(manager.isNavigating() && !shadowOf(wifi).isNetworkEnabled(network));
		assertEquals(1, shadowOf(wifi).getActiveLockCount());
		scan(RADIOS[0], RADIOS[1]);
		assertTrue(manager.isKnownRadioInRange());
		scan(RADIOS);
		scan(RADIOS[2]);
		// each radio is 1 m away: accuracy 1, clamped to minAccuracy 2, scaled by 1.5
		assertEquals("[didFinishLoadingManager, didUpdateLocation CONFIRMED, didUpdateLocation "
				+ "NOT_CONFIRMED] 52.0006, 4.0005, floor 0 3.0", events + " " + last[0] + " "
				+ last[1]);
		assertSame(last[0], geofencing.location);
		scan("02:00:00:00:00:99");
		assertFalse(manager.isKnownRadioInRange());
		Field field = PositionManager.class.getDeclaredField("scanManager");
		field.setAccessible(true);
		WifiScanner scanner = ((ScanManager) field.get(manager)).wifiScanner;
		ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
		activity.stop();
		for (int i = 0; i < 50 && !scanner.suspended; i++) {
			Thread.sleep(20);
		}
		assertTrue(scanner.suspended);
		activity.start();
		assertFalse(scanner.suspended);
		manager.stopNavigation();
		scan(RADIOS);
		assertEquals(3, events.size());
		assertTrue(!manager.isNavigating() && shadowOf(wifi).isNetworkEnabled(network));
		assertEquals(0, shadowOf(wifi).getActiveLockCount());
	}

	@Test
	public void navigatesOnBleBeacons() throws Exception {
		enableBle();
		PositionManager manager = load("demo");
		navigate(manager);
		BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
		scanner.stopScan(beacons());
		assertEquals(52.000233, ((GeoLocation) last[0]).latitude, 1e-6);
		assertEquals("didUpdateLocation CONFIRMED", events.get(1));
		// a scan ended by a discovery starts again when the discovery is over
		context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		idle(0);
		assertEquals(1, shadowOf(scanner).getScanCallbacks().size());
		manager.stopNavigation();
		assertTrue(shadowOf(scanner).getScanCallbacks().isEmpty());
	}

	@Test
	public void mockupWalksAPathFromLoadingUntilNavigation() throws Exception {
		PositionManager manager = start("demo");
		manager.startMockupLocation(List.of(new GeoLocation(52, 4, 0), new GeoLocation(52,
				4.0005, 0), new GeoLocation(52.0003, 4.0005, 1)), 10);
		await();
		assertEquals("52.0, 4.0, floor 0", last[0].toString());
		// 50 m: the 34.23 m east to the corner, then 15.77 m of the 33.6 m up to the floor above
		idle(5);
		assertEquals("52.0001408, 4.0005, floor 0", String.format("%.7f, %.4f, floor %d",
				((GeoLocation) last[0]).latitude, ((GeoLocation) last[0]).longitude,
				((GeoLocation) last[0]).floor));
		idle(100);
		assertEquals("52.0003, 4.0005, floor 1", last[0].toString());
		manager.startNavigation();
		assertThrows(MockupException.class, () -> manager.startMockupLocation(
				new GeoLocation(52, 4, 0)));
		int reported = events.size();
		idle(5);
		assertEquals(reported, events.size());
		manager.stopNavigation();
	}

	@Test
	public void sensorsGiveHeadingAndMotionType() throws Exception {
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		PositionManager manager = load("demo");
		navigate(manager);
		// a quarter turn clockwise about the vertical: facing east
		sense(Sensor.TYPE_ROTATION_VECTOR, 0, 0, -0.70710677f, 0.70710677f);
		assertEquals(1, events.size());
		scan(RADIOS);
		assertEquals(90, (double) last[0], 1e-3);
		for (int i = 0; i < 6; i++) {
			sense(Sensor.TYPE_ACCELEROMETER, 0, 0, i % 2 * 10 + 5);
		}
		assertTrue(events.containsAll(List.of("didUpdateHeading HIGH", "didUpdateMotionType 1",
				"didUpdateMotionType 2")));
		manager.stopNavigation();
	}

	@Test
	public void tracksConfirmedWifiLocationsAndScans() throws Exception {
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PRESSURE));
		enableBle();
		PositionManager manager = load("demo");
		navigate(manager);
		sense(Sensor.TYPE_PRESSURE, 1000);
		scan(RADIOS[0]);
		scan(RADIOS);
		beacons();
		manager.stopNavigation();
		String key = PositionManager.getServiceKey(context), sent = "";
		for (int i = 0; i < 100 && !sent.endsWith("stop "); i++) {
			Thread.sleep(50);
			sent = "";
			for (String line : get("/track").split("\n")) {
				JSONObject record = new JSONObject(line);
				if (line.contains(key)) {
					sent += record.optString("type") + record.optString("source")
							+ record.optInt("altitude", 0) + " ";
				}
			}
		}
		assertEquals("start0 locationWIFI110 scan0 stop0 ", sent);
	}
}
