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

    /*
     * The stand-in map uses one datum for every provider, so the coordinates sent to the platform
     * (original), a Google map's, a Baidu map's and GPS's are the same.
     */
    public double getOriginalLatitude() {
        return latitude;
    }

    public double getOriginalLongitude() {
        return longitude;
    }

    public double getGoogleLatitude() {
        return latitude;
    }

    public double getGoogleLongitude() {
        return longitude;
    }

    public double getBaiduLatitude() {
        return latitude;
    }

    public double getBaiduLongitude() {
        return longitude;
    }

    public double getGpsLatitude() {
        return latitude;
    }

    public double getGpsLongitude() {
        return longitude;
    }

    public double getLatitudeValue() {
        return getLatitude();
    }

    public double getLongitudeValue() {
        return getLongitude();
    }
}
