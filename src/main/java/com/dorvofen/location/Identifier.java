/*
 * Wraps an identifying string; equality stays by reference, as equals is not overridden.
 */
package com.dorvofen.location;

public class Identifier {

	public final String value;

	public Identifier(String value) {
		this.value = value;
	}
}
