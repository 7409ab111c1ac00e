package map;

/** The callbacks of the map. */
public class MapEventListeners {

    public interface OnMapStatusChangedListener {
        void onMapStatusChanged(MapOptions status);
    }

    public interface OnMyLocationListener {
        void onMyLocationChanged(GeoPoint point);
    }

    public interface OnGeocodeListener {
        void onGeocode(String address);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnPopClickListener {
        void onPopClick(MapMarker marker);
    }
}
