// Stand-in written for this project: the Baidu panorama (street view) SDK cannot be had here; shows as text which place was asked for and keeps the state it was given.
package com.baidu.lbsapi.panoramaview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A TextView reading "街景 lng,lat" for the place asked for; no imagery. */
public class PanoramaView extends TextView {
    public enum ImageDefinition {
        ImageDefinitionHigh
    }

    private ImageDefinition imageLevel;
    private double longitude;
    private double latitude;
    private String state = "created";

    public PanoramaView(Context context) {
        super(context);
    }

    public PanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPanoramaImageLevel(ImageDefinition level) {
        imageLevel = level;
    }

    public void setPanorama(double lng, double lat) {
        longitude = lng;
        latitude = lat;
        setText("街景 " + lng + "," + lat);
    }

    /**
     * Only records the state here; the SDK's panorama view pauses and resumes its rendering in
     * these lifecycle calls.
     */
    public void onResume() {
        state = "resumed";
    }

    public void onPause() {
        state = "paused";
    }

    public void destroy() {
        state = "destroyed";
    }

    public ImageDefinition getImageLevel() {
        return imageLevel;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    /** "created", "resumed", "paused" or "destroyed": the last lifecycle call passed on. */
    public String getState() {
        return state;
    }
}
