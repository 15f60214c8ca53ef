/*
 * Static fan-out of radio scan results to every registered listener; the copy-on-write list lets
 * listeners register or unregister during a dispatch, which still uses the list as it began.
 */
package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public final class RadioScanDispatcher {

	private static final List<RadioScanListener> LISTENERS = new CopyOnWriteArrayList<>();

	public static void register(RadioScanListener listener) {
		// A listener added twice is called twice per dispatch; each remove takes one entry away.
		LISTENERS.add(listener);
	}

	public static void unregister(RadioScanListener listener) {
		LISTENERS.remove(listener);
	}

	/** In the order the listeners registered. */
	public static void dispatch(Consumer<RadioScanListener> call) {
		LISTENERS.forEach(call);
	}
}
