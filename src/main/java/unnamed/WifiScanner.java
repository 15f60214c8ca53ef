/*
 * Wraps the Wi-Fi manager: timer-driven startScan requests, and a receiver that turns each
 * scan-results broadcast into WifiScanResult entries for every radio scan listener. stop undoes
 * what starting set up, the timer, receiver, Wi-Fi lock and any networks held in
 * configuredNetworks, guarded by started.
 */
package unnamed;

import android.content.*;
import android.net.wifi.*;

import java.util.*;

public class WifiScanner {

	public final Context context;
	public final WifiManager wifiManager;
	public boolean active, disableOtherNetworks, started;
	/**
	 * Volatile so a change made on one thread, such as a timer's, is seen by the others.
	 */
	public volatile boolean suspended;
	public List<WifiConfiguration> configuredNetworks;
	public WifiManager.WifiLock wifiLock;
	public Timer scanTimer;
	public final BroadcastReceiver scanResultsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts arriving while inactive, including after stop, are ignored.
			if (!active) {
				return;
			}
			ArrayList<WifiScanResult> results = new ArrayList<>();
			for (ScanResult result : wifiManager.getScanResults()) {
				results.add(new WifiScanResult(result.BSSID, result.level));
			}
			RadioScanDispatcher.dispatch(listener -> listener.onWifiScanResults(results));
		}
	};

	public WifiScanner(Context context) {
		this.context = context;
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(
				Context.WIFI_SERVICE);
	}

	public static boolean isWifiEnabled(Context context) {
		// Builds a throwaway scanner only to reach the Wi-Fi manager.
		return new WifiScanner(context).wifiManager.isWifiEnabled();
	}

	public void startScan() {
		if (!suspended) {
			wifiManager.startScan();
		}
	}

	public void stop() {
		active = false;
		// started guards the teardown, so a second stop does not cancel or unregister again;
		// unregistering a receiver twice would throw.
		if (started) {
			started = false;
			scanTimer.cancel();
			context.unregisterReceiver(scanResultsReceiver);
			if (wifiLock != null) {
				wifiLock.release();
				wifiLock = null;
			}
			if (configuredNetworks != null) {
				for (WifiConfiguration network : configuredNetworks) {
					// false enables each network again without trying to connect to it or
					// disabling the others.
					wifiManager.enableNetwork(network.networkId, false);
				}
				configuredNetworks = null;
			}
		}
	}
}
