package pl.wm.orientacja;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
