/*
 * Runnable that reports loading finished to its listener.
 */
package unnamed;

import com.dorvofen.location.LocationListener;

/** After a reset the manager is loaded anew. */
public record ResetNotifier(LocationListener listener) implements Runnable {

	public void run() {
		listener.didFinishLoadingManager();
	}
}
