package map;

/** A camera state: a centre and a zoom. An unset zoom (0) keeps the map's current zoom. */
public class MapOptions {
    private GeoPoint center;
    private float zoom;

    public GeoPoint getCenter() {
        return center;
    }

    public void setCenter(GeoPoint center) {
        this.center = center;
    }

    public float getZoom() {
        return zoom;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }
}
