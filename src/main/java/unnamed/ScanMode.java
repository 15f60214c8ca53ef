/*
 * Enum naming the two scan modes, foreground and background.
 */
package unnamed;

public enum ScanMode {
	FOREGROUND, BACKGROUND
}
