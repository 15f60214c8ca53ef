/*
 * Builds a Tracker whose session info pairs each label with its value: the app's package name,
 * then service, venue, building, map version and api keys.
 */
package unnamed;

import android.content.Context;

public class DefaultTracker extends Tracker {

	public DefaultTracker(Context context, String serviceKey, String venueKey,
			Integer buildingId, String mapVersionId, String apiKey) {
		super("app", context.getPackageName(), "serviceKey", serviceKey, "venueKey", venueKey,
				"buildingId", buildingId, "mapVersionId", mapVersionId, "apiKey", apiKey);
	}
}
