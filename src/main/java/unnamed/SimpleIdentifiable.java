/*
 * Record that exposes its Identifier through the Identifiable interface.
 */
package unnamed;

import com.dorvofen.location.*;

public record SimpleIdentifiable(Identifier identifier) implements Identifiable {

	public Identifier getIdentifier() {
		return identifier;
	}
}
