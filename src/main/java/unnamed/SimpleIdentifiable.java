package unnamed;

import com.dorvofen.location.*;

public class SimpleIdentifiable implements Identifiable {

	private final Identifier identifier;

	public SimpleIdentifiable(Identifier identifier) {
		this.identifier = identifier;
	}

	public Identifier getIdentifier() {
		return identifier;
	}
}
