/*
 * Parses a map JSON into floors, radio positions and a walkway graph, and answers floor lookups,
 * distances and shortest routes. Radios feed DefaultPositioningWorker, floors back
 * BasePositionManager's floor tracking, and nodes with edges back shortestPath. Missing scalar
 * fields take the optString and optInt defaults, empty text and 0.
 */
package unnamed;

import com.dorvofen.location.*;

import java.util.*;

import org.json.*;

/** floors {number: levelId}; radios and nodes [latitude, longitude, floor]; edges [node, node] */
public class MapData {

	public final String venueKey, mapVersionId;
	public final Integer buildingId;
	public final MapFloor defaultFloor;
	public final LocationSettings settings;
	public final Map<String, GeoLocation> radios = new HashMap<>();
	private final Map<MapFloor, Integer> floors = new LinkedHashMap<>();
	private final List<GeoLocation> nodes = new ArrayList<>();
	private final JSONArray edges;

	public MapData(JSONObject json) {
		venueKey = json.optString("venueKey");
		buildingId = json.optInt("buildingId");
		mapVersionId = json.optString("mapVersionId");
		settings = new LocationSettings(json.optJSONObject("settings"));
		edges = json.optJSONArray("edges");
		JSONObject floorList = json.optJSONObject("floors"), radioList = json.optJSONObject("radios");
		// Keys must parse as integers, or parseInt throws NumberFormatException; the level id is
		// kept both in the MapFloor and as the map value, in the order keys() returns.
		floorList.keys().forEachRemaining(number -> floors.put(new MapFloor(Integer.parseInt(
				number), floorList.optInt(number)), floorList.optInt(number)));
		// Ids are lowercased here and at lookup in DefaultPositioningWorker, so AA:BB and aa:bb
		// name the same radio.
		radioList.keys().forEachRemaining(id -> radios.put(id.toLowerCase(), point(radioList
				.optJSONArray(id))));
		// Null when the default floor number, 0 if absent, is not among the floors.
		defaultFloor = floor(json.optInt("defaultFloor"));
		JSONArray nodeList = json.optJSONArray("nodes");
		for (int i = 0; i < nodeList.length(); i++) {
			nodes.add(point(nodeList.optJSONArray(i)));
		}
	}

	private static GeoLocation point(JSONArray values) {
		// A missing element reads as NaN for a coordinate and 0 for the floor.
		return new GeoLocation(values.optDouble(0), values.optDouble(1), values.optInt(2));
	}

	/** Metres between two locations, a floor counting as 4. */
	public static double distance(GeoLocation a, GeoLocation b) {
		// 111195 m per degree is the Earth's mean radius of 6371 km times π/180; 0.001° of
		// latitude plus one floor gives √(111.2² + 4²) ≈ 111.3 m.
		double y = (b.latitude() - a.latitude()) * 111195;
		// Longitude degrees shrink with the cosine of a's latitude; at 60° one degree is about
		// 55.6 km.
		double x = (b.longitude() - a.longitude()) * 111195
				* Math.cos(Math.toRadians(a.latitude()));
		double z = (b.floor() - a.floor()) * 4;
		return Math.sqrt(x * x + y * y + z * z);
	}

	public Map<MapFloor, Integer> getFloors() {
		return floors;
	}

	public MapFloor floor(int number) {
		for (MapFloor floor : floors.keySet()) {
			if (floor.number == number) {
				return floor;
			}
		}
		return null;
	}

	public ShortestPath shortestPath(GeoLocation start, GeoLocation end) throws MockupException {
		// Either end is -1 when no node shares its floor; then no cost leaves infinity and the
		// method throws.
		int from = nearest(start), to = nearest(end), n = nodes.size();
		double[] cost = new double[n];
		int[] previous = new int[n];
		Arrays.fill(cost, Double.POSITIVE_INFINITY);
		if (from >= 0) {
			cost[from] = 0;
		}
		// Bellman-Ford: n rounds relaxing every edge both ways, enough for any simple path; an
		// unreached u has infinite cost and never lowers a neighbour. Edge entries must be valid
		// node indexes.
		for (int round = 0; round < n; round++) {
			for (int e = 0; e < edges.length(); e++) {
				for (int k = 0; k < 2; k++) {
					int u = edges.optJSONArray(e).optInt(k), v = edges.optJSONArray(e).optInt(1 - k);
					double c = cost[u] + distance(nodes.get(u), nodes.get(v));
					if (c < cost[v]) {
						cost[v] = c;
						previous[v] = u;
					}
				}
			}
		}
		if (to < 0 || cost[to] == Double.POSITIVE_INFINITY) {
			throw new MockupException("No path joins " + start + " and " + end);
		}
		// Inserting at index 1 while walking back from to reverses the chain: for edges 0–1–2 with
		// from 0 and to 2, [start, end] becomes [start, 2, end], then [start, 1, 2, end], and last
		// [start, 0, 1, 2, end]; if from equals to the route is start, that node, end.
		LinkedList<GeoLocation> points = new LinkedList<>(List.of(start, end));
		for (int i = to; i != from; i = previous[i]) {
			points.add(1, nodes.get(i));
		}
		points.add(1, nodes.get(from));
		return new ShortestPath(points);
	}

	private int nearest(GeoLocation location) {
		int best = -1;
		for (int i = 0; i < nodes.size(); i++) {
			// Nodes on other floors are never candidates; on a tie the lower index wins, as the
			// comparison is strict.
			if (nodes.get(i).floor() == location.floor() && (best < 0
					|| distance(location, nodes.get(i)) < distance(location, nodes.get(best)))) {
				best = i;
			}
		}
		return best;
	}
}
