/*
 * Holds a line's colour, width and list of points for the map to draw.
 */
package map;

import java.util.ArrayList;
import java.util.List;

/** A line through points on the map. */
public class MapPolyline {
    private int color;
    private int width;
    private List<GeoPoint> points = new ArrayList<GeoPoint>();

    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }
    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }
    /**
     * Returns the live list rather than a copy, so adding to it changes the line. setPoints keeps
     * the caller's list as it is.
     */
    public List<GeoPoint> getPoints() { return points; }
    public void setPoints(List<GeoPoint> points) { this.points = points; }
}
