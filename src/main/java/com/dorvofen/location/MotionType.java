/*
 * Integer motion codes, STANDING 1 and WALKING 2; all() lists both in that order.
 */
package com.dorvofen.location;

public final class MotionType {

	public static final int STANDING = 1;
	public static final int WALKING = 2;

	public static int[] all() {
		return new int[] { STANDING, WALKING };
	}
}
