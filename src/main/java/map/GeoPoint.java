package map;

/** A point on the map, in degrees. */
public class GeoPoint {
    private final double latitude;
    private final double longitude;

    GeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitudeValue() {
        return getLatitude();
    }

    public double getLongitudeValue() {
        return getLongitude();
    }
}
