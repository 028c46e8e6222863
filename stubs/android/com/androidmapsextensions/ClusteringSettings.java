/* Stand-in for Android Maps Extensions (not the real library): only what this app calls, written from its calls. */
package com.androidmapsextensions;

public class ClusteringSettings {
    ClusterOptionsProvider clusterOptionsProvider;
    double clusterSize = 180;

    public ClusteringSettings clusterOptionsProvider(ClusterOptionsProvider provider) {
        clusterOptionsProvider = provider;
        return this;
    }

    /** Markers closer than this many pixels on screen show as one cluster. */
    public ClusteringSettings clusterSize(double size) {
        clusterSize = size;
        return this;
    }
}
