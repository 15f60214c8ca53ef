/*
 * Receives Wi-Fi scan results and updates of the BLE radios heard recently.
 */
package unnamed;

import java.util.*;

public interface RadioScanListener {

	void onWifiScanResults(ArrayList<WifiScanResult> scanResults);

	void onKnownRadiosUpdated(List<KnownRadio> radios);
}
