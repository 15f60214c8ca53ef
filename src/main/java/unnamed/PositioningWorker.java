/*
 * A radio scan listener that can report whether any known radio is in range.
 */
package unnamed;

public interface PositioningWorker extends RadioScanListener {

	boolean hasKnownRadioInRange();
}
