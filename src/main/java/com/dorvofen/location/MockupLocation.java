/*
 * Supplies the GeoLocation for one point of a mocked walk path.
 */
package com.dorvofen.location;

public interface MockupLocation {

	GeoLocation getLocation();
}
