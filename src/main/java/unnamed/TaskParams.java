package unnamed;

public class TaskParams {

	public final MapData mapData;

	public TaskParams(MapData mapData) {
		this.mapData = mapData;
	}
}
