/*
 * Simulates walking a path at a fixed speed: each run computes the point reached in the time since
 * start, reports it as a confirmed fix with accuracy 0, and posts itself again a second later.
 * start and stop also map the manager state, deferring a start until the map is loaded.
 */
package unnamed;

import android.os.SystemClock;

import com.dorvofen.location.*;

import java.util.List;

public class MockupLocationRunner implements Runnable {

	private final PositionManager manager;
	private final List<? extends MockupLocation> path;
	private final double velocity;
	private long startTime;

	public MockupLocationRunner(PositionManager manager, List<? extends MockupLocation> path,
			double velocity) {
		this.manager = manager;
		this.path = path;
		this.velocity = velocity;
	}

	public ManagerState start(ManagerState state) {
		// Nothing is posted yet; the returned state records the pending start.
		if (!state.isLoaded()) {
			return ManagerState.LOADING_MOCKUP_TO_BE_STARTED;
		}
		startTime = SystemClock.uptimeMillis();
		manager.handler.post(this);
		return ManagerState.MOCKUP_STARTED;
	}

	public ManagerState stop(ManagerState state) {
		manager.handler.removeCallbacks(this);
		// removeCallbacks drops the next scheduled run; states other than the two mockup ones come
		// back unchanged.
		return state == ManagerState.MOCKUP_STARTED ? ManagerState.IDLE
				: state == ManagerState.LOADING_MOCKUP_TO_BE_STARTED ? ManagerState.LOADING : state;
	}

	public void run() {
		// velocity is in metres per second: 1.5 m/s after 4000 ms gives 6 m. uptimeMillis stops in
		// deep sleep, so the walk pauses then.
		double metres = velocity * (SystemClock.uptimeMillis() - startTime) / 1000;
		// The path needs at least one point; the first segment runs from that point to itself,
		// length 0, and is passed over.
		GeoLocation from = path.get(0).getLocation(), location = null;
		for (MockupLocation point : path) {
			GeoLocation to = point.getLocation();
			double length = MapData.distance(from, to);
			// The first segment longer than the distance left holds the position: 6 m into a 10 m
			// segment gives part 0.6, on the floor of the segment's start.
			if (location == null && metres < length) {
				double part = metres / length;
				location = new GeoLocation(from.latitude() + part * (to.latitude()
						- from.latitude()), from.longitude() + part * (to.longitude()
								- from.longitude()), from.floor());
			}
			metres -= length;
			from = to;
		}
		// Past the end of the path, from is the last point, so the walk stays there.
		PositionManager.notifyLocation(manager, location == null ? from : location, 0,
				LocationStatus.CONFIRMED);
		manager.handler.postDelayed(this, 1000);
	}
}
