/*
 * An options type with no fields, taken by the ManagerLoader constructor.
 */
package com.dorvofen.location;

public class LoaderOptions {
}
