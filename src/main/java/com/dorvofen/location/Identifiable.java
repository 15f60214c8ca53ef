/*
 * Something that can hand out an Identifier.
 */
package com.dorvofen.location;

public interface Identifiable {

	Identifier getIdentifier();
}
