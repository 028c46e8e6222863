/* Stand-in for Android Maps Extensions (not the real library): only what this app calls, written from its calls. */
package com.androidmapsextensions;

import android.graphics.Point;
import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A map on top of the Google Maps stand-in that clusters its markers: with clustering set, markers
 * of one cluster group whose points lie within clusterSize pixels of a cluster's first marker at
 * the current camera show as one cluster marker, worked out again after every camera move.
 */
public class GoogleMap {
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng position);
    }

    private final com.google.android.gms.maps.GoogleMap map;
    private final List<Marker> markers = new ArrayList<Marker>();
    /** What each marker on the underlying map stands for. */
    private final HashMap<com.google.android.gms.maps.model.Marker, Marker> shown = new HashMap<com.google.android.gms.maps.model.Marker, Marker>();
    private ClusteringSettings clustering;

    GoogleMap(com.google.android.gms.maps.GoogleMap map) {
        this.map = map;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options.real, null);
        markers.add(marker);
        cluster();
        return marker;
    }

    public void setClustering(ClusteringSettings settings) {
        clustering = settings;
        cluster();
    }

    /**
     * Unlike the library, which sorts markers into grid cells of clusterSize, this stub compares
     * each marker only with the first marker of every earlier group. The groups therefore depend
     * on the order in which the markers were added.
     */
    void cluster() {
        map.clear();
        shown.clear();
        Projection projection = map.getProjection();
        List<List<Marker>> groups = new ArrayList<List<Marker>>();
        List<Point> points = new ArrayList<Point>();
        for (Marker marker : markers) {
            Point p = projection.toScreenLocation(marker.getPosition());
            List<Marker> group = null;
            for (int i = 0; clustering != null && group == null && i < groups.size(); i++) {
                Point q = points.get(i);
                if (groups.get(i).get(0).clusterGroup == marker.clusterGroup
                        && Math.hypot(p.x - q.x, p.y - q.y) < clustering.clusterSize) {
                    group = groups.get(i);
                }
            }
            if (group == null) {
                group = new ArrayList<Marker>();
                groups.add(group);
                points.add(p);
            }
            group.add(marker);
        }
        for (List<Marker> group : groups) {
            Marker marker = group.get(0);
            if (group.size() > 1) {
                double lat = 0, lng = 0;
                for (Marker m : group) {
                    lat += m.getPosition().latitude / group.size();
                    lng += m.getPosition().longitude / group.size();
                }
                com.google.android.gms.maps.model.MarkerOptions options = new com.google.android.gms.maps.model.MarkerOptions()
                        .position(new LatLng(lat, lng)).anchor(0.5f, 0.5f)
                        .icon(clustering.clusterOptionsProvider.getClusterOptions(group).icon);
                marker = new Marker(this, options, group);
            }
            marker.shown = map.addMarker(marker.options);
            shown.put(marker.shown, marker);
        }
    }

    public void moveCamera(CameraUpdate update) {
        map.moveCamera(update);
        cluster();
    }

    public void animateCamera(CameraUpdate update) {
        map.animateCamera(update);
        cluster();
    }

    public CameraPosition getCameraPosition() {
        return map.getCameraPosition();
    }

    public Projection getProjection() {
        return map.getProjection();
    }

    public void setMyLocationEnabled(boolean enabled) {
        map.setMyLocationEnabled(enabled);
    }

    public void setInfoWindowAdapter(final InfoWindowAdapter adapter) {
        map.setInfoWindowAdapter(new com.google.android.gms.maps.GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(com.google.android.gms.maps.model.Marker marker) {
                return adapter.getInfoWindow(shown.get(marker));
            }

            @Override
            public View getInfoContents(com.google.android.gms.maps.model.Marker marker) {
                return adapter.getInfoContents(shown.get(marker));
            }
        });
    }

    public void setOnMarkerClickListener(final OnMarkerClickListener listener) {
        map.setOnMarkerClickListener(new com.google.android.gms.maps.GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(com.google.android.gms.maps.model.Marker marker) {
                return listener.onMarkerClick(shown.get(marker));
            }
        });
    }

    public void setOnInfoWindowClickListener(final OnInfoWindowClickListener listener) {
        map.setOnInfoWindowClickListener(new com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(com.google.android.gms.maps.model.Marker marker) {
                listener.onInfoWindowClick(shown.get(marker));
            }
        });
    }

    public void setOnMapClickListener(final OnMapClickListener listener) {
        map.setOnMapClickListener(new com.google.android.gms.maps.GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng position) {
                listener.onMapClick(position);
            }
        });
    }
}
