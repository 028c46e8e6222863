/* Stand-in for Android Maps Extensions (not the real library): only what this app calls, written from its calls. */
package com.androidmapsextensions;

/** The map fragment whose map clusters its markers. */
public class SupportMapFragment extends com.google.android.gms.maps.SupportMapFragment {
    private GoogleMap extendedMap;

    public GoogleMap getExtendedMap() {
        if (extendedMap == null && getMap() != null) {
            extendedMap = new GoogleMap(getMap());
        }
        return extendedMap;
    }
}
