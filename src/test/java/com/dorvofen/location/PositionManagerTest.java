package com.dorvofen.location;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.*;
import android.content.*;
import android.content.pm.*;
import android.hardware.*;
import android.net.wifi.*;
import android.os.Parcel;

import java.io.IOException;
import java.net.URL;
import java.time.Duration;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import unnamed.*;

@RunWith(RobolectricTestRunner.class)
public class PositionManagerTest implements LocationListener {

	private final Context context = RuntimeEnvironment.getApplication();
	private final WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	private final List<String> events = new ArrayList<>();
	private GeoLocation location;
	private double accuracy;

	public void didUpdateLocation(GeoLocation location, double accuracy, LocationStatus status) {
		this.location = location;
		this.accuracy = accuracy;
		events.add("location " + status);
	}

	public void didUpdateHeading(double heading, HeadingStatus status) {
		events.add("heading " + Math.round(heading) + " " + status);
	}

	public void didUpdateMotionType(int type) {
		events.add("motion " + type);
	}

	public void didFinishLoadingManager() {
		events.add("loaded");
	}

	public void errorWhileLoadingManager(String error) {
		events.add("error");
	}

	public void errorWifiNotEnabled() {
		events.add("wifi off");
	}

	public void errorBleNotEnabled() {
		events.add("ble off");
	}

	private static String get(String path) throws IOException {
		return new String(new URL("http://localhost:8087" + path).openStream().readAllBytes());
	}

	private PositionManager load(String building) throws Exception {
		for (int i = 0; i < 100; i++) {
			try {
				get("/track");
				break;
			} catch (IOException e) {
				if (i == 0) {
					Process stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
							"stubs/StubServer.java").inheritIO().start();
					Runtime.getRuntime().addShutdownHook(new Thread(stub::destroy));
				}
				Thread.sleep(100);
			}
		}
		PositionManager manager = new PositionManager(context, building, "app-key");
		manager.registerListener(this);
		for (int i = 0; i < 100 && !events.contains("loaded") && !events.contains("error"); i++) {
			Thread.sleep(50);
			idle();
		}
		return manager;
	}

	private static void idle() {
		ShadowLooper.idleMainLooper();
	}

	private void scan(int level, String... bssids) {
		List<ScanResult> results = new ArrayList<>();
		for (String bssid : bssids) {
			ScanResult result = new ScanResult();
			result.BSSID = bssid;
			result.level = level;
			results.add(result);
		}
		shadowOf(wifi).setScanResults(results);
		context.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		idle();
	}

	private static final String[] RADIOS = { "02:00:00:00:00:01", "02:00:00:00:00:02",
			"02:00:00:00:00:03" };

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
		assertEquals(List.of("loaded"), events);
		assertEquals(Integer.valueOf(42), manager.buildingId);
		assertEquals("2026-12-01", manager.getMapVersionId());
		assertEquals(0, manager.getFloorNr().number);
		LocationConfig config = LocationConfig.getInstance();
		assertEquals(1.5, config.accuracyScale, 0);
		assertTrue(config.trackingEnabled && config.radioSources.usesBle() && manager
				.shouldDisableNetworks());
		assertEquals(5101, manager.convertToMicelloCoordinate(new GeoLocation(52, 4, 1)).levelId);
		List<GeoLocation> path = manager.getShortestPath(new GeoLocation(52, 4, 0),
				new GeoLocation(52.0003, 4.001, 1)).points;
		assertEquals(7, path.size());
		assertEquals(1, path.get(5).floor);
		assertThrows(MockupException.class, () -> manager.getShortestPath(
				new GeoLocation(52, 4, 0), new GeoLocation(52.001, 4.002, 1)));
		List<String> late = new ArrayList<>();
		manager.registerListener(new PositionManagerTest() {
			@Override
			public void didFinishLoadingManager() {
				late.add("loaded");
			}
		});
		assertEquals(List.of("loaded"), late);
		manager.unregisterListener(this);
		PositionManager.notifyManagerReset(manager);
		idle();
		assertEquals(List.of("loaded", "loaded"), late);
		assertEquals(1, events.size());
	}

	@Test
	public void oneFloorBuildingLoadsAndUnknownOneFails() throws Exception {
		assertEquals(0, load("annex").getFloorNr().number);
		events.clear();
		PositionManager manager = load("nowhere");
		assertEquals(List.of("error"), events);
		manager.registerListener(this);
		assertEquals(List.of("error", "error"), events);
	}

	@Test
	public void warnsOfRadiosSwitchedOffAndChecksTheDevice() throws Exception {
		wifi.setWifiEnabled(false);
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE,
				true);
		load("demo");
		idle();
		assertEquals(List.of("loaded", "wifi off", "ble off"), events);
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
		assertEquals(List.of("loaded"), events);
		scan(-40, RADIOS);
		assertEquals("location CONFIRMED", events.get(1));
		assertEquals(52.0002, location.latitude, 1e-9);
		assertEquals(4.0005, location.longitude, 1e-9);
		// accuracy 1 m from the radios, clamped to minAccuracy 2, scaled by 1.5
		assertEquals(3, accuracy, 1e-9);
		assertSame(location, geofencing.location);
		scan(-40, RADIOS[2]);
		assertEquals("location NOT_CONFIRMED", events.get(2));
		scan(-40, "02:00:00:00:00:99");
		assertFalse(manager.isKnownRadioInRange());
		manager.stopNavigation();
		scan(-40, RADIOS);
		assertEquals(3, events.size());
		assertFalse(manager.isNavigating());
		assertTrue(shadowOf(wifi).isNetworkEnabled(network));
		assertEquals(0, shadowOf(wifi).getActiveLockCount());
	}
}
