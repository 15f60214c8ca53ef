/*
 * Runnable that hands a motion type code to the listener's didUpdateMotionType.
 */
package unnamed;

import com.dorvofen.location.LocationListener;

public record MotionTypeNotifier(LocationListener listener, int type) implements Runnable {

	public void run() {
		listener.didUpdateMotionType(type);
	}
}
