/*
 * Keeps one map point as two coordinate pairs: the original WGS input, and a working pair that
 * getLat and getLng return. The first constructor fills the working pair with a GCJ-02 conversion
 * from LatlngFormat when Cons.INSTANCE.isGaoDeMap() is true, and with a plain copy otherwise. No
 * setters exist, so a point keeps its values after construction.
 */
package net.norlavia.newgps.bean.other;

import java.io.Serializable;

import net.norlavia.newgps.constant.Cons;
import net.norlavia.newgps.utils.LatlngFormat;

public class PointD implements Serializable {

    private double lat;
    private double lng;
    private double latWgs;
    private double lngWgs;


    //在构造函数中根据模式进行配置
    public PointD(double lat, double lng) {
        this.latWgs = lat;
        this.lngWgs = lng;
        // The mode is read once, here, so changing it later does not re-convert points that
        // already exist.
        if (Cons.INSTANCE.isGaoDeMap()) {
            // Index 0 holds latitude and index 1 holds longitude, as the two assignments below
            // take them.
            double[] gcj02XY = LatlngFormat.wgs2GCJ(lat, lng);
            this.lat = gcj02XY[0];
            this.lng = gcj02XY[1];
        } else {
            this.lat = lat;
            this.lng = lng;
        }
    }

    /**
     * Stores the given pair as both the WGS and the working coordinates, with no conversion
     * whatever isGaode holds.
     */
    public PointD(double lat, double lng, boolean isGaode) {
        this.latWgs = lat;
        this.lngWgs = lng;
        this.lat = lat;
        this.lng = lng;

    }

    /**
     * Takes both pairs ready-made, and nothing checks that they correspond.
     */
    public PointD(double lat, double lng, double latWgs, double lngWgs) {
        this.lat = lat;
        this.lng = lng;
        this.latWgs = latWgs;
        this.lngWgs = lngWgs;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public double getLatWgs() {
        return latWgs;
    }

    public double getLngWgs() {
        return lngWgs;
    }

}
