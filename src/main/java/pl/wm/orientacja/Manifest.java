/*
 * Holds the app's custom maps permission name as a string constant.
 */
package pl.wm.orientacja;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="pl.wm.orientacja.permission.MAPS_RECEIVE";
    }
}
