/*
 * Manager lifecycle: the LOADING states also remember a navigation or mockup start asked for
 * before the map arrived, and isLoaded is true only for IDLE and the two started states.
 */
package unnamed;

public enum ManagerState {
	LOADING, LOADING_NAVIGATION_TO_BE_STARTED, LOADING_MOCKUP_TO_BE_STARTED, IDLE,
	NAVIGATION_STARTED, MOCKUP_STARTED;

	public boolean isLoaded() {
		return this == IDLE || this == NAVIGATION_STARTED || this == MOCKUP_STARTED;
	}

	public boolean isNavigating() {
		return this == NAVIGATION_STARTED;
	}
}
