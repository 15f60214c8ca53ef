/*
 * Callback contract with two hooks: moving to the foreground and starting periodic scanning.
 */
package unnamed;

public interface AppStateListener {

	void switchToForeground();

	void startPeriodicScan();
}
