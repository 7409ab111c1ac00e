/*
 * Lists the ways a marker can be drawn, for MapMarker.setStyle.
 */
package map;

/** How a marker is drawn; every marker also carries its own icon. */
public enum MarkerStyle {
    DEFAULT, DEVICE, IMAGE
}
