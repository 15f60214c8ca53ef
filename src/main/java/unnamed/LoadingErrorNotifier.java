/*
 * Runnable that passes a loading error message to its listener.
 */
package unnamed;

import com.dorvofen.location.LocationListener;

public record LoadingErrorNotifier(LocationListener listener, String message) implements Runnable {

	public void run() {
		listener.errorWhileLoadingManager(message);
	}
}
