/*
 * Sends session-tagged JSON records of starts, stops, locations and scans to the server's /track
 * path. Each send builds the body on the caller's thread and queues the upload on one background
 * thread, so uploads go out one at a time in call order; a failed upload is logged and dropped.
 */
package unnamed;

import android.util.Log;

import com.dorvofen.location.*;

import java.net.*;
import java.util.*;
import java.util.concurrent.*;

import org.json.JSONObject;

public class Tracker {

	public final JSONObject sessionInfo;
	public boolean locationLoggingEnabled = true, scanLoggingEnabled = true;
	public final Tracker locationLogger = this, scanLogger = this;
	private final ExecutorService sender = Executors.newSingleThreadExecutor();

	protected Tracker(Object... session) {
		Map<String, Object> info = new HashMap<>();
		// Expects alternating String keys and values; an odd count throws
		// ArrayIndexOutOfBoundsException and a non-String key ClassCastException.
		for (int i = 0; i < session.length; i += 2) {
			info.put((String) session[i], session[i + 1]);
		}
		sessionInfo = new JSONObject(info);
	}

	public void stop() {
		send("stop", Map.of());
	}

	void send(String type, Map<String, Object> fields) {
		Map<String, Object> record = new HashMap<>(fields);
		record.put("type", type);
		// Put after copying, so type and session always override those keys in fields.
		record.put("session", sessionInfo);
		byte[] body = new JSONObject(record).toString().getBytes();
		sender.execute(() -> {
			try {
				// serverUrl is read when the upload runs, not when it is queued.
				URLConnection connection = new URL(LocationConfig.getInstance().serverUrl
						+ "/track").openConnection();
				// For HTTP, enabling output makes the request a POST; opening the input stream
				// waits for the response.
				connection.setDoOutput(true);
				connection.getOutputStream().write(body);
				connection.getInputStream().close();
			} catch (Exception e) {
				Log.w("Tracker", "record not sent", e);
			}
		});
	}

	public void log(long timestamp, GeoLocation location, double accuracy, double altitude,
			LocationStatus status, LocationSource source) {
		// Map.of rejects null, so every argument must be non-null.
		send("location", Map.of("time", timestamp, "location", location.toString(), "accuracy",
				accuracy, "altitude", altitude, "status", status.name(), "source", source.name()));
	}

	public void log(ScanRecord record, LocationStatus status) {
		// Changes the record's own fields, so logging one record twice keeps only the latest
		// status.
		record.fields.put("status", status.name());
		send("scan", record.fields);
	}
}
