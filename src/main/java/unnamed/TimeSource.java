/*
 * Wall-clock milliseconds since the Unix epoch, used for scan ages and record times.
 */
package unnamed;

public final class TimeSource {

	public static long now() {
		return System.currentTimeMillis();
	}
}
