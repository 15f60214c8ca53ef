/*
 * Checked exception for mockup and route failures, such as two points no path joins.
 */
package com.dorvofen.location;

public class MockupException extends Exception {

	public MockupException(String message) {
		super(message);
	}
}
