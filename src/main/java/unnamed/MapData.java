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
	private final double[][] links;

	public MapData(JSONObject json) {
		venueKey = json.optString("venueKey");
		buildingId = json.optInt("buildingId");
		mapVersionId = json.optString("mapVersionId");
		settings = new LocationSettings(json.optJSONObject("settings"));
		JSONObject floorList = json.optJSONObject("floors");
		for (Iterator<String> i = floorList.keys(); i.hasNext();) {
			int number = Integer.parseInt(i.next());
			floors.put(new MapFloor(number, floorList.optInt("" + number)), number);
		}
		defaultFloor = floor(json.optInt("defaultFloor"));
		JSONObject radioList = json.optJSONObject("radios");
		for (Iterator<String> i = radioList.keys(); i.hasNext();) {
			String id = i.next();
			radios.put(id.toLowerCase(), point(radioList.optJSONArray(id)));
		}
		JSONArray nodeList = json.optJSONArray("nodes");
		for (int i = 0; i < nodeList.length(); i++) {
			nodes.add(point(nodeList.optJSONArray(i)));
		}
		links = new double[nodes.size()][nodes.size()];
		for (double[] row : links) {
			Arrays.fill(row, Double.POSITIVE_INFINITY);
		}
		JSONArray edges = json.optJSONArray("edges");
		for (int i = 0; i < edges.length(); i++) {
			int a = edges.optJSONArray(i).optInt(0), b = edges.optJSONArray(i).optInt(1);
			links[a][b] = links[b][a] = distance(nodes.get(a), nodes.get(b));
		}
	}

	private static GeoLocation point(JSONArray values) {
		return new GeoLocation(values.optDouble(0), values.optDouble(1), values.optInt(2));
	}

	/** Metres between two locations, a floor counting as 4. */
	public static double distance(GeoLocation a, GeoLocation b) {
		double y = (b.latitude - a.latitude) * 111195;
		double x = (b.longitude - a.longitude) * 111195 * Math.cos(Math.toRadians(a.latitude));
		double z = (b.floor - a.floor) * 4;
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
		int from = nearest(start), to = nearest(end), n = nodes.size(), u;
		double[] cost = new double[n];
		int[] previous = new int[n];
		boolean[] done = new boolean[n];
		Arrays.fill(cost, Double.POSITIVE_INFINITY);
		if (from >= 0) {
			cost[from] = 0;
		}
		do {
			u = -1;
			for (int i = 0; i < n; i++) {
				if (!done[i] && cost[i] < Double.POSITIVE_INFINITY && (u < 0 || cost[i] < cost[u])) {
					u = i;
				}
			}
			if (u < 0) {
				throw new MockupException("No path joins " + start + " and " + end);
			}
			done[u] = true;
			for (int v = 0; v < n; v++) {
				if (cost[u] + links[u][v] < cost[v]) {
					cost[v] = cost[u] + links[u][v];
					previous[v] = u;
				}
			}
		} while (u != to);
		LinkedList<GeoLocation> points = new LinkedList<>();
		points.add(end);
		for (int i = to; i != from; i = previous[i]) {
			points.addFirst(nodes.get(i));
		}
		points.addFirst(nodes.get(from));
		points.addFirst(start);
		return new ShortestPath(points);
	}

	private int nearest(GeoLocation location) {
		int best = -1;
		for (int i = 0; i < nodes.size(); i++) {
			if (nodes.get(i).floor == location.floor && (best < 0
					|| distance(location, nodes.get(i)) < distance(location, nodes.get(best)))) {
				best = i;
			}
		}
		return best;
	}
}
