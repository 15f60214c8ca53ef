package unnamed;

import android.util.Log;

import com.dorvofen.location.*;

import java.io.OutputStream;
import java.net.*;
import java.util.*;
import java.util.concurrent.*;

import org.json.JSONObject;

public class Tracker {

	public final JSONObject sessionInfo;
	public boolean locationLoggingEnabled = true, scanLoggingEnabled = true;
	public final Logger locationLogger = new Logger(), scanLogger = locationLogger;
	private final ExecutorService sender = Executors.newSingleThreadExecutor();

	protected Tracker(JSONObject sessionInfo) {
		this.sessionInfo = sessionInfo;
	}

	public void stop() {
		send("stop", Map.of("session", sessionInfo));
	}

	void send(String type, Map<String, Object> fields) {
		Map<String, Object> record = new HashMap<>(fields);
		record.put("type", type);
		byte[] body = new JSONObject(record).toString().getBytes();
		sender.execute(() -> {
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(LocationConfig
						.getInstance().trackingServerUrl + "/track").openConnection();
				connection.setDoOutput(true);
				try (OutputStream out = connection.getOutputStream()) {
					out.write(body);
				}
				connection.getResponseCode();
			} catch (Exception e) {
				Log.w("Tracker", "record not sent", e);
			}
		});
	}

	public class Logger {

		public void log(long timestamp, GeoLocation location, double accuracy, double altitude,
				LocationStatus status, LocationSource source) {
			send("location", Map.of("session", sessionInfo, "time", timestamp, "latitude",
					location.latitude, "longitude", location.longitude, "floor", location.floor,
					"accuracy", accuracy, "altitude", altitude, "status", status.name(), "source",
					source.name()));
		}

		public void log(ScanRecord record, LocationStatus status) {
			Map<String, Object> fields = new HashMap<>(record.fields);
			fields.put("status", status.name());
			send("scan", fields);
		}
	}
}
