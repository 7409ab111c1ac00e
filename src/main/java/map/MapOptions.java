/*
 * Carries a camera target and zoom to the map. In the other direction, it carries the visible
 * corners, which only code in the map package can fill in through setBounds.
 */
package map;

/** A camera state: a centre and a zoom. An unset zoom (0) keeps the map's current zoom. */
public class MapOptions {
    private GeoPoint center;
    private float zoom;
    private GeoPoint northeast;
    private GeoPoint southwest;

    public GeoPoint getCenter() {
        return center;
    }

    public void setCenter(GeoPoint center) {
        this.center = center;
    }

    /**
     * getTarget and setTarget are other names for the centre and share its one field.
     */
    public GeoPoint getTarget() {
        return getCenter();
    }

    public void setTarget(GeoPoint target) {
        setCenter(target);
    }

    /** The corners of what the map shows (in a status the map gives). */
    public GeoPoint getNortheast() {
        return northeast;
    }

    public GeoPoint getSouthwest() {
        return southwest;
    }

    /**
     * Package-private, and it writes both corners together, so each corner stays null until the
     * map sets them.
     */
    void setBounds(GeoPoint northeast, GeoPoint southwest) {
        this.northeast = northeast;
        this.southwest = southwest;
    }

    public float getZoom() {
        return zoom;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }
}
