/*
 * Runnable that hands a heading and its reliability to the listener's didUpdateHeading.
 */
package unnamed;

import com.dorvofen.location.*;

public record HeadingUpdateNotifier(LocationListener listener, double heading,
		HeadingStatus status) implements Runnable {

	public void run() {
		listener.didUpdateHeading(heading, status);
	}
}
