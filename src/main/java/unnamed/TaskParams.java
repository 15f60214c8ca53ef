/*
 * Carries the loaded map to a positioning worker's constructor.
 */
package unnamed;

public record TaskParams(MapData mapData) {
}
