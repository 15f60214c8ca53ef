/*
 * Heading reliability levels; all() returns a fresh copy of the values, indexed by sensor
 * accuracy.
 */
package com.dorvofen.location;

/** In the order of the sensor accuracy values 0 to 3. */
public enum HeadingStatus {
	UNRELIABLE, LOW, MEDIUM, HIGH;

	public static HeadingStatus[] all() {
		return values();
	}
}
