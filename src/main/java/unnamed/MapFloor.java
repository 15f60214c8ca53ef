/*
 * A floor number paired with the level id the map gives it.
 */
package unnamed;

import com.dorvofen.location.Floor;

public class MapFloor extends Floor {

	public final int levelId;

	public MapFloor(int number, int levelId) {
		super(number);
		this.levelId = levelId;
	}
}
