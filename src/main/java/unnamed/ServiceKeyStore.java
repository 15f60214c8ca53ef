/*
 * Gives a per-installation key, made once as a random UUID and then read back from private shared
 * preferences; every instance reads the same file.
 */
package unnamed;

import android.content.*;

import java.util.UUID;

public final class ServiceKeyStore {

	private final SharedPreferences preferences;

	private ServiceKeyStore(Context context) {
		preferences = context.getSharedPreferences("com.dorvofen.location", Context.MODE_PRIVATE);
	}

	public static ServiceKeyStore getInstance(Context context) {
		return new ServiceKeyStore(context);
	}

	public String getKey() {
		String key = preferences.getString("serviceKey", null);
		if (key == null) {
			key = UUID.randomUUID().toString();
			// apply writes in the background, but the in-memory preferences already hold the key,
			// so the next call returns it.
			preferences.edit().putString("serviceKey", key).apply();
		}
		return key;
	}
}
