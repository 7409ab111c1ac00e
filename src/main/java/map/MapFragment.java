/*
 * The app's map wrapper. The map picture itself is a plain stand-in for a map SDK (none is served
 * here): a blank view in Web Mercator on which markers, their titles and the selected marker's
 * info window are drawn at their coordinates. It keeps the centre and zoom, pans by dragging,
 * reports taps on a marker or its info window, and takes the phone's position from the location
 * service.
 */
package map;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapFragment extends Fragment implements LocationListener {

    /** 1 Baidu, 2 Google; layer 1 normal, 2 satellite. */
    private static int mapProvider = 2;
    private static int mapLayer = 1;

    private static final float MIN_ZOOM = 3;
    private static final float MAX_ZOOM = 19;

    private final List<MapMarker> markers = new ArrayList<MapMarker>();
    private final List<MapPolyline> polylines = new ArrayList<MapPolyline>();
    private MapMarker selected;
    private GeoPoint center = new GeoPoint(22.54, 114.06);
    private float zoom = 12;
    private int layer = mapLayer;
    private boolean myLocationEnabled;
    private boolean locating;
    private MapEventListeners.OnMapStatusChangedListener statusListener;
    private MapEventListeners.OnMyLocationListener myLocationListener;
    private MapEventListeners.OnGeocodeListener geocodeListener;
    private MapEventListeners.OnPopClickListener popClickListener;
    private MapEventListeners.OnMapLoadedListener loadedListener;
    private MapView view;

    public static MapFragment newInstance() {
        return new MapFragment();
    }

    public static void setMapType(int provider, int layer) {
        mapProvider = provider;
        mapLayer = layer;
    }

    /** The provider's name, sent with requests that carry coordinates. */
    public static String getMapType() {
        return mapProvider == 1 ? "BaiDu" : "Google";
    }

    public static String getMapTypeName() {
        return getMapType();
    }

    public static GeoPoint createPoint(double lat, double lng) {
        return new GeoPoint(lat, lng);
    }

    public int getMapProvider() {
        return mapProvider;
    }

    /** The map's provider, as setMapLayer takes it. */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = new MapView(getActivity());
        view.post(new Runnable() {
            @Override
            public void run() {
                if (loadedListener != null) {
                    loadedListener.onMapLoaded();
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (myLocationEnabled && !locating) {
            LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            try {
                for (String provider : manager.getProviders(true)) {
                    manager.requestLocationUpdates(provider, 5000, 0, this);
                    onLocationChanged(manager.getLastKnownLocation(provider));
                }
                locating = true;
            } catch (SecurityException e) {
                // no location permission: the map works without the phone's position
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (locating) {
            ((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
            locating = false;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null && myLocationListener != null) {
            myLocationListener.onMyLocationChanged(new GeoPoint(location.getLatitude(), location.getLongitude()));
        }
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setOnFMapStatusChangedListener(MapEventListeners.OnMapStatusChangedListener listener) {
        statusListener = listener;
    }

    public void setOnFMyLocationListener(MapEventListeners.OnMyLocationListener listener) {
        myLocationListener = listener;
    }

    public void setOnGeocodeListener(MapEventListeners.OnGeocodeListener listener) {
        geocodeListener = listener;
    }

    public void setOnPopClickListener(MapEventListeners.OnPopClickListener listener) {
        popClickListener = listener;
    }

    public void setOnFMapLoadedListener(MapEventListeners.OnMapLoadedListener listener) {
        loadedListener = listener;
    }

    public MapOptions getMapStatus() {
        MapOptions options = new MapOptions();
        options.setCenter(center);
        options.setZoom(zoom);
        int width = view != null && view.getWidth() > 0 ? view.getWidth() : 480;
        int height = view != null && view.getHeight() > 0 ? view.getHeight() : 800;
        double scale = 256 * Math.pow(2, zoom);
        options.setBounds(fromWorld(x(center) + width / 2.0 / scale, y(center) - height / 2.0 / scale),
                fromWorld(x(center) - width / 2.0 / scale, y(center) + height / 2.0 / scale));
        return options;
    }

    /** Moves the camera; an options object without a zoom keeps the zoom. */
    public void animateTo(MapOptions options) {
        if (options.getCenter() != null) {
            center = options.getCenter();
        }
        if (options.getZoom() > 0) {
            zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, options.getZoom()));
        }
        changed();
    }

    public void setMapStatus(MapOptions options) {
        animateTo(options);
    }

    public void updateMapStatus(MapOptions options) {
        animateTo(options);
    }

    public void setZoom(float level) {
        MapOptions options = new MapOptions();
        options.setZoom(level);
        animateTo(options);
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    /** Centres on the points and zooms so that all of them show. */
    public void fitBounds(List<GeoPoint> points) {
        double minX = 1, maxX = 0, minY = 1, maxY = 0;
        for (GeoPoint point : points) {
            minX = Math.min(minX, x(point));
            maxX = Math.max(maxX, x(point));
            minY = Math.min(minY, y(point));
            maxY = Math.max(maxY, y(point));
        }
        double span = Math.max(Math.max(maxX - minX, maxY - minY), 1e-9);
        int size = view != null && view.getWidth() > 0 ? Math.min(view.getWidth(), view.getHeight()) : 480;
        MapOptions options = new MapOptions();
        options.setCenter(fromWorld((minX + maxX) / 2, (minY + maxY) / 2));
        options.setZoom((float) Math.floor(Math.log(size * 0.8 / 256 / span) / Math.log(2)));
        animateTo(options);
    }

    public GeoPoint getCenter() {
        return center;
    }

    /** Switches between the normal (1) and the satellite (2) picture around the given centre. */
    public void setRenderMode(GeoPoint around, int layer) {
        setMapLayer(mapProvider, layer);
        MapOptions options = new MapOptions();
        options.setCenter(around);
        animateTo(options);
    }

    /** Switches the provider's picture: 1 normal, 2 satellite. */
    public void setMapLayer(int provider, int layer) {
        this.layer = layer;
        redraw();
    }

    public int getMapLayer() {
        return layer;
    }

    /** Adds the marker, or redraws it when it is on the map already. */
    public void addMarker(MapMarker marker) {
        if (!markers.contains(marker)) {
            markers.add(marker);
        }
        redraw();
    }

    public void updateMarker(MapMarker marker) {
        addMarker(marker);
    }

    /** Adds the line, or redraws it when it is on the map already. */
    public void updatePolyline(MapPolyline polyline) {
        if (!polylines.contains(polyline)) {
            polylines.add(polyline);
        }
        redraw();
    }

    public List<MapPolyline> getPolylines() {
        return polylines;
    }

    public void showInfoWindow(MapMarker marker) {
        selectMarker(marker);
    }

    /** Opens the marker's info window. */
    public void selectMarker(MapMarker marker) {
        selected = marker;
        redraw();
    }

    public void clearMarkers() {
        markers.clear();
        selected = null;
        redraw();
    }

    public List<MapMarker> getMarkers() {
        return markers;
    }

    public MapMarker getSelectedMarker() {
        return selected;
    }

    private void changed() {
        redraw();
        if (statusListener != null) {
            statusListener.onMapStatusChanged(getMapStatus());
        }
    }

    private void redraw() {
        if (view != null) {
            view.invalidate();
        }
    }

    /** Web Mercator, 0..1 across the world. */
    private static double x(GeoPoint point) {
        return (point.getLongitude() + 180) / 360;
    }

    private static double y(GeoPoint point) {
        double sin = Math.sin(Math.toRadians(point.getLatitude()));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static GeoPoint fromWorld(double x, double y) {
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new GeoPoint(lat, x * 360 - 180);
    }

    private class MapView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF infoWindow = new RectF();
        private float downX, downY;
        private GeoPoint downCenter;

        MapView(Context context) {
            super(context);
        }

        private double scale() {
            return 256 * Math.pow(2, zoom);
        }

        private float screenX(GeoPoint point) {
            return (float) ((x(point) - x(center)) * scale() + getWidth() / 2.0);
        }

        private float screenY(GeoPoint point) {
            return (float) ((y(point) - y(center)) * scale() + getHeight() / 2.0);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(layer == 2 ? Color.rgb(46, 74, 52) : Color.rgb(236, 232, 222));
            paint.setTextSize(getResources().getDisplayMetrics().density * 12);
            infoWindow.setEmpty();
            for (MapPolyline line : polylines) {
                paint.setColor(line.getColor());
                paint.setStrokeWidth(line.getWidth());
                for (int i = 1; i < line.getPoints().size(); i++) {
                    GeoPoint a = line.getPoints().get(i - 1), b = line.getPoints().get(i);
                    canvas.drawLine(screenX(a), screenY(a), screenX(b), screenY(b), paint);
                }
            }
            for (MapMarker marker : markers) {
                if (marker.getPosition() == null) {
                    continue;
                }
                float mx = screenX(marker.getPosition()), my = screenY(marker.getPosition());
                Bitmap icon = marker.getIcon() == 0 ? null : BitmapFactory.decodeResource(getResources(), marker.getIcon());
                if (icon != null) {
                    canvas.drawBitmap(icon, mx - icon.getWidth() / 2f, my - icon.getHeight() / 2f, paint);
                } else {
                    paint.setColor(Color.RED);
                    canvas.drawCircle(mx, my, 12, paint);
                }
                if (marker.getTitle() != null) {
                    paint.setColor(layer == 2 ? Color.WHITE : Color.BLACK);
                    canvas.drawText(marker.getTitle(), mx + 16, my + 24, paint);
                }
                if (marker == selected && marker.getSnippet() != null) {
                    String[] lines = marker.getSnippet().split("\n");
                    float line = paint.getTextSize() * 1.3f, width = 0;
                    for (String text : lines) {
                        width = Math.max(width, paint.measureText(text));
                    }
                    infoWindow.set(mx - width / 2 - 8, my - 24 - lines.length * line - 8, mx + width / 2 + 8, my - 24);
                    paint.setColor(Color.WHITE);
                    canvas.drawRect(infoWindow, paint);
                    paint.setColor(Color.BLACK);
                    for (int i = 0; i < lines.length; i++) {
                        canvas.drawText(lines[i], infoWindow.left + 8, infoWindow.top + (i + 1) * line, paint);
                    }
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    downCenter = center;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    center = fromWorld(x(downCenter) - (event.getX() - downX) / scale(), y(downCenter) - (event.getY() - downY) / scale());
                    invalidate();
                    return true;
                case MotionEvent.ACTION_UP:
                    if (Math.abs(event.getX() - downX) + Math.abs(event.getY() - downY) > 20) {
                        changed();
                    } else {
                        tap(event.getX(), event.getY());
                    }
                    return true;
                default:
                    return super.onTouchEvent(event);
            }
        }

        private void tap(float tx, float ty) {
            if (selected != null && infoWindow.contains(tx, ty)) {
                if (popClickListener != null) {
                    popClickListener.onPopClick(selected);
                }
                return;
            }
            float reach = getResources().getDisplayMetrics().density * 24;
            for (MapMarker marker : markers) {
                if (marker.getPosition() != null && Math.abs(screenX(marker.getPosition()) - tx) < reach
                        && Math.abs(screenY(marker.getPosition()) - ty) < reach
                        && marker.getOnMarkerClickListener() != null) {
                    marker.getOnMarkerClickListener().onMarkerClick(marker);
                    return;
                }
            }
        }
    }
}
