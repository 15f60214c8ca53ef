/*
 * The route points in order, from start through map nodes to end.
 */
package com.dorvofen.location;

import java.util.List;

public record ShortestPath(List<GeoLocation> points) {
}
