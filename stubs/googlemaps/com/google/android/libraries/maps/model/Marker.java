// Stand-in written for this project: Google Maps SDK v3 cannot be had here; holds what the app gives it, renders nothing.
package com.google.android.libraries.maps.model;

import java.util.List;

/** A marker the map holds; remove() takes it out of the map's list. */
public final class Marker {
    private final List<Marker> owner;
    private LatLng position;
    private BitmapDescriptor icon;
    private final float zIndex;
    private float rotation;
    private String title;
    private String snippet;
    private Object tag;
    private boolean infoWindowShown;

    /**
     * The options' anchor is dropped; in the Maps SDK it picks which point of the icon sits on the
     * position.
     */
    public Marker(MarkerOptions o, List<Marker> owner) {
        this.owner = owner;
        position = o.position;
        icon = o.icon;
        zIndex = o.zIndex;
        rotation = o.rotation;
        title = o.title;
        snippet = o.snippet;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng latLng) {
        position = latLng;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor descriptor) {
        icon = descriptor;
    }

    public float getZIndex() {
        return zIndex;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float r) {
        rotation = r;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String t) {
        title = t;
    }

    public String getSnippet() {
        return snippet;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object t) {
        tag = t;
    }

    public void showInfoWindow() {
        // Only a flag is set; the Maps SDK draws the info window on the map.
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        owner.remove(this);
    }
}
