package com.dorvofen.location;

import java.util.List;

public class ShortestPath {

	public final List<GeoLocation> points;

	public ShortestPath(List<GeoLocation> points) {
		this.points = points;
	}
}
