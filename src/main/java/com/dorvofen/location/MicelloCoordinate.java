/*
 * Latitude, longitude and map level id, built from a GeoLocation by BasePositionManager.
 */
package com.dorvofen.location;

public record MicelloCoordinate(double latitude, double longitude, int levelId) {
}
