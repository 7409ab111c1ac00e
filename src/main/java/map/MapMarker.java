/*
 * Holds one map marker's data: an id, position, title, snippet, icon resource id and an optional
 * click listener. Every field is read and written through plain accessors that do no checks, and a
 * field stays null or 0 until it is set.
 */
package map;

/** A marker: an icon at a position, a title under it and a snippet shown in its info window. */
public class MapMarker {

    /**
     * The listener gets the marker itself, so one listener can serve many markers and tell them
     * apart by their id.
     */
    public interface MarkerClickListener {
        void onMarkerClick(MapMarker marker);
    }

    private String markerId;
    private MarkerClickListener listener;
    private String title;
    private GeoPoint position;
    private int icon;
    private String snippet;

    public String getMarkerId() { return markerId; }
    public void setMarkerId(String markerId) { this.markerId = markerId; }
    /**
     * Another name for setMarkerId: both write the same field, so whichever is called last wins.
     */
    public void setId(String id) { setMarkerId(id); }
    /** The stand-in map draws every style alike. */
    public void setStyle(MarkerStyle style) { }
    public MarkerClickListener getOnMarkerClickListener() { return listener; }
    public void setOnMarkerClickListener(MarkerClickListener listener) { this.listener = listener; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public GeoPoint getPosition() { return position; }
    public void setPosition(GeoPoint position) { this.position = position; }
    /** A drawable resource id. */
    public int getIcon() { return icon; }
    public void setIcon(int icon) { this.icon = icon; }
    public String getSnippet() { return snippet; }
    public void setSnippet(String snippet) { this.snippet = snippet; }
}
