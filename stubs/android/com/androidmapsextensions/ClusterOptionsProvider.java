/* Stand-in for Android Maps Extensions (not the real library): only what this app calls, written from its calls. */
package com.androidmapsextensions;

import java.util.List;

public interface ClusterOptionsProvider {
    ClusterOptions getClusterOptions(List<Marker> markers);
}
