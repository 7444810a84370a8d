// Stand-in written for this project: Google Maps SDK v3 cannot be had here; holds what the app gives it, renders nothing.
package com.google.android.libraries.maps.model;

import java.util.ArrayList;
import java.util.List;

/** A line the map holds, with a copy of the options' points at the time it was added. */
public final class Polyline {
    private final List<Polyline> owner;
    private final List<LatLng> points;
    private final int color;
    private final float width;

    public Polyline(PolylineOptions o, List<Polyline> owner) {
        this.owner = owner;
        points = new ArrayList<>(o.getPoints());
        color = o.getColor();
        width = o.getWidth();
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }

    public void remove() {
        owner.remove(this);
    }
}
