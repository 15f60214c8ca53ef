/*
 * Holds a floor number; MapFloor extends it with a map level id.
 */
package com.dorvofen.location;

public class Floor {

	public final int number;

	public Floor(int number) {
		this.number = number;
	}
}
