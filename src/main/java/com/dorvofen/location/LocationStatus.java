/*
 * Whether a fix counts as confirmed; DefaultPositioningWorker confirms from three or more radios.
 */
package com.dorvofen.location;

public enum LocationStatus {
	CONFIRMED, NOT_CONFIRMED
}
