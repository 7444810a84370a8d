// Stand-in written for this project: Google Maps SDK v3 cannot be had here; holds what the app gives it, renders nothing.
package com.google.android.libraries.maps.model;

import java.util.List;

/** A circle the map holds; remove() takes it out of the map's list. */
public final class Circle {
    private final List<Circle> owner;
    private LatLng center;
    private double radius;
    private int fillColor;
    /**
     * Fixed after creation here, whereas the SDK's Circle also has setters for stroke colour,
     * stroke width and z-index.
     */
    private final int strokeColor;
    private final float strokeWidth;
    private final float zIndex;

    public Circle(CircleOptions o, List<Circle> owner) {
        this.owner = owner;
        center = o.center;
        radius = o.radius;
        fillColor = o.fillColor;
        strokeColor = o.strokeColor;
        strokeWidth = o.strokeWidth;
        zIndex = o.zIndex;
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng latLng) {
        center = latLng;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double r) {
        radius = r;
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int c) {
        fillColor = c;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void remove() {
        owner.remove(this);
    }
}
