package com.dorvofen.location;

/** Gets each confirmed location of the PositionManager. */
public class GeofencingManager {

	public GeoLocation location;

	public void updateLocation(GeoLocation location) {
		this.location = location;
	}
}
