package com.dorvofen.location;

public class GeoLocation implements MockupLocation {

	public final double latitude, longitude;
	public final int floor;

	public GeoLocation(double latitude, double longitude, int floor) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.floor = floor;
	}

	public GeoLocation getLocation() {
		return this;
	}

	@Override
	public String toString() {
		return latitude + ", " + longitude + ", floor " + floor;
	}
}
