package unnamed;

import android.content.Context;

import java.util.*;

import org.json.JSONObject;

public class DefaultTracker extends Tracker {

	private static final String[] SESSION = { "app", "serviceKey", "venueKey", "buildingId",
			"mapVersionId", "apiKey" };

	public DefaultTracker(Context context, String serviceKey, String venueKey,
			Integer buildingId, String mapVersionId, String apiKey) {
		super(session(context.getPackageName(), serviceKey, venueKey, buildingId, mapVersionId,
				apiKey));
	}

	private static JSONObject session(Object... values) {
		Map<String, Object> session = new HashMap<>();
		for (int i = 0; i < values.length; i++) {
			session.put(SESSION[i], values[i]);
		}
		return new JSONObject(session);
	}
}
