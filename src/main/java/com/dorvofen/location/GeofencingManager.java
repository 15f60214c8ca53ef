/*
 * Keeps only the most recent location passed to updateLocation.
 */
package com.dorvofen.location;

public class GeofencingManager {

	public GeoLocation location;

	public void updateLocation(GeoLocation location) {
		this.location = location;
	}
}
