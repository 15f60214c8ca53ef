/*
 * Receives each fix with its accuracy, status and radio source from a positioning worker.
 */
package unnamed;

import com.dorvofen.location.*;

public interface TaskListener {

	void onLocationUpdated(GeoLocation location, double accuracy, LocationStatus status,
			LocationSource source);
}
