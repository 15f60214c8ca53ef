/*
 * Runnable that tells its listener the manager finished loading.
 */
package unnamed;

import com.dorvofen.location.LocationListener;

public record LoadedNotifier(LocationListener listener) implements Runnable {

	public void run() {
		listener.didFinishLoadingManager();
	}
}
