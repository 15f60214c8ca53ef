package com.dorvofen.location;

public class MicelloCoordinate {

	public final double latitude, longitude;
	public final int levelId;

	public MicelloCoordinate(double latitude, double longitude, int levelId) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.levelId = levelId;
	}
}
