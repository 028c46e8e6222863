/* Stand-in for Android Maps Extensions (not the real library): only what this app calls, written from its calls. */
package com.androidmapsextensions;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/** A marker added to the map, or a cluster of such markers that the map shows in their place. */
public class Marker {
    private final GoogleMap map;
    final com.google.android.gms.maps.model.MarkerOptions options = new com.google.android.gms.maps.model.MarkerOptions();
    private final List<Marker> markers;
    private Object data;
    int clusterGroup;
    /** The marker that stands for this one on the underlying map while it is shown alone. */
    com.google.android.gms.maps.model.Marker shown;

    Marker(GoogleMap map, com.google.android.gms.maps.model.MarkerOptions from, List<Marker> markers) {
        this.map = map;
        this.markers = markers;
        options.position(from.getPosition()).title(from.getTitle()).snippet(from.getSnippet()).icon(from.getIcon())
                .anchor(from.getAnchorU(), from.getAnchorV());
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    public boolean isCluster() {
        return markers != null;
    }

    /** The markers of a cluster. */
    public List<Marker> getMarkers() {
        return markers;
    }

    public Object getData() {
        return data;
    }

    public void setPosition(LatLng position) {
        options.position(position);
        map.cluster();
    }

    public void setClusterGroup(int group) {
        clusterGroup = group;
        map.cluster();
    }

    public void showInfoWindow() {
        if (shown != null) {
            shown.showInfoWindow();
        }
    }

    public boolean isInfoWindowShown() {
        return shown != null && shown.isInfoWindowShown();
    }
}
