/*
 * A point by latitude, longitude and floor number that serves as its own mockup location.
 */
package com.dorvofen.location;

public record GeoLocation(double latitude, double longitude, int floor) implements MockupLocation {

	public GeoLocation getLocation() {
		return this;
	}
}
