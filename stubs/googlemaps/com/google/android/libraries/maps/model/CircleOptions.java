// Stand-in written for this project: Google Maps SDK v3 cannot be had here; holds what the app gives it, renders nothing.
package com.google.android.libraries.maps.model;

public final class CircleOptions {
    LatLng center;
    double radius;
    int fillColor;
    int strokeColor = 0xff000000;
    float strokeWidth = 10f;
    float zIndex;

    public CircleOptions center(LatLng latLng) {
        center = latLng;
        return this;
    }

    public CircleOptions radius(double r) {
        radius = r;
        return this;
    }

    public CircleOptions fillColor(int c) {
        fillColor = c;
        return this;
    }

    public CircleOptions strokeColor(int c) {
        strokeColor = c;
        return this;
    }

    public CircleOptions strokeWidth(float w) {
        strokeWidth = w;
        return this;
    }

    public CircleOptions zIndex(float z) {
        zIndex = z;
        return this;
    }
}
