// Stand-in written for this project: Google Maps SDK v3 cannot be had here; holds what the app gives it, renders nothing.
package com.google.android.libraries.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
