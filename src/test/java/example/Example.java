/*
 * Runs the manager as an app would, printing every listener call. It waits for the demo building
 * to load, walks the shortest path as a mockup at 20, then lets navigation start on three stubbed
 * radios and stops it.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.*;
import android.os.Looper;

import com.dorvofen.location.*;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** Plays an app against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class Example {

	@Test
	public void run() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		PositionManager manager = new PositionManager(context, "demo", "example-key");
		manager.registerListener((LocationListener) Proxy.newProxyInstance(getClass()
				.getClassLoader(), new Class<?>[] { LocationListener.class }, (p, method, args) -> {
					System.out.println(method.getName() + " " + Arrays.toString(args));
					return null;
				}));
		// The floor stays null until loading ends; idling the main looper each pass lets the
		// load's callbacks run.
		while (manager.getFloorNr() == null) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		manager.startMockupLocation(manager.getShortestPath(new GeoLocation(52, 4, 0),
				new GeoLocation(52.0003, 4.001, 1)).points(), 20);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		List<ScanResult> results = List.of(new ScanResult(), new ScanResult(), new ScanResult());
		for (int i = 0; i < 3; i++) {
			// The three results keep their default level and get only the map's BSSIDs.
			results.get(i).BSSID = "02:00:00:00:00:0" + (i + 1);
		}
		shadowOf(context.getSystemService(WifiManager.class)).setScanResults(results);
		manager.startNavigation();
		// The sleep lets navigation's first scan happen before the looper is idled and navigation
		// is stopped.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		manager.stopNavigation();
		System.out.println("stopped, navigating: " + manager.isNavigating());
	}
}
