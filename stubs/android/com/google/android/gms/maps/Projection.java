/* Stand-in for Google Play services (not the real library): only what this app calls, written from its calls. */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/** Web Mercator between LatLng and the map view's pixels at one camera: 256 px wide world at zoom 0. */
public class Projection {
    private final CameraPosition camera;
    private final int width, height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    static double worldX(double longitude, double zoom) {
        return (longitude + 180) / 360 * 256 * Math.pow(2, zoom);
    }

    static double worldY(double latitude, double zoom) {
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * 256 * Math.pow(2, zoom);
    }

    public Point toScreenLocation(LatLng location) {
        double z = camera.zoom;
        return new Point((int) Math.round(worldX(location.longitude, z) - worldX(camera.target.longitude, z) + width / 2.0),
                (int) Math.round(worldY(location.latitude, z) - worldY(camera.target.latitude, z) + height / 2.0));
    }

    LatLng fromScreenLocation(float x, float y) {
        double size = 256 * Math.pow(2, camera.zoom);
        double wx = x - width / 2.0 + worldX(camera.target.longitude, camera.zoom);
        double wy = y - height / 2.0 + worldY(camera.target.latitude, camera.zoom);
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / size)))), wx / size * 360 - 180);
    }
}
