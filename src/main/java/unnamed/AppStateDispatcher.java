/*
 * Turns activity start and stop callbacks into app-wide events: the first activity to start fires
 * switchToForeground on every listener, and the last one to stop fires startPeriodicScan. The
 * static counter started holds how many activities sit between onActivityStarted and
 * onActivityStopped. attach registers the callbacks once per Application, since a repeat call with
 * the same one returns early. Listeners live in a copy-on-write list, so they may register or
 * unregister while an event is being delivered.
 */
package unnamed;

import android.app.*;
import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AppStateDispatcher {

	private static final List<AppStateListener> LISTENERS = new CopyOnWriteArrayList<>();
	private static Application application;
	private static int started;

	public static void register(AppStateListener listener) {
		LISTENERS.add(listener);
	}

	public static void unregister(AppStateListener listener) {
		LISTENERS.remove(listener);
	}

	public static void attach(Context context) {
		Application app = (Application) context.getApplicationContext();
		if (app == application) {
			return;
		}
		application = app;
		started = 0;
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityStarted(Activity activity) {
				if (started++ == 0) {
					LISTENERS.forEach(AppStateListener::switchToForeground);
				}
			}

			public void onActivityStopped(Activity activity) {
				// The started > 0 guard keeps the count from going negative when an activity that
				// started before attach stops afterwards.
				if (started > 0 && --started == 0) {
					LISTENERS.forEach(AppStateListener::startPeriodicScan);
				}
			}

			public void onActivityCreated(Activity activity, Bundle state) {}

			public void onActivityResumed(Activity activity) {}

			public void onActivityPaused(Activity activity) {}

			public void onActivitySaveInstanceState(Activity activity, Bundle state) {}

			public void onActivityDestroyed(Activity activity) {}
		});
	}
}
