/*
 * Names the radio kind, Wi-Fi or BLE, whose scan produced a fix.
 */
package com.dorvofen.location;

public enum LocationSource {
	WIFI, BLE
}
