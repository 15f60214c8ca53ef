package unnamed;

import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

public final class RadioScanDispatcher {

	private static final List<RadioScanListener> LISTENERS = new CopyOnWriteArrayList<>();

	public static void register(RadioScanListener listener) {
		LISTENERS.add(listener);
	}

	public static void unregister(RadioScanListener listener) {
		LISTENERS.remove(listener);
	}

	public static void dispatchWifiScanResults(ArrayList<WifiScanResult> scanResults) {
		for (RadioScanListener listener : LISTENERS) {
			listener.onWifiScanResults(scanResults);
		}
	}

	public static void dispatchKnownRadios(List<KnownRadio> radios) {
		for (RadioScanListener listener : LISTENERS) {
			listener.onKnownRadiosUpdated(radios);
		}
	}
}
