package com.dorvofen.location;

/** A point of a mockup path. */
public interface MockupLocation {

	GeoLocation getLocation();
}
