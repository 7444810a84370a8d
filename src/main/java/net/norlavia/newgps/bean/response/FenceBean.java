/*
 * Models the fence-list reply: a list of DataBean fences, each with an int id, a name, a centre
 * latitude and longitude, a radius, an address, an on flag and a cover picture address.
 */
package net.norlavia.newgps.bean.response;

import java.util.List;

public class FenceBean extends BaseBean {

  private List<DataBean> data;

  public List<DataBean> getData() {
    return data;
  }

  public void setData(List<DataBean> data) {
    this.data = data;
  }

  /**
   * One round fence: centre, radius in metres, and whether it is switched on.
   */
  public static class DataBean {

    /**
     * An int, so a missing id parses as 0 and cannot be told apart from a real id of 0.
     */
    private int id;
    private String name;
    /**
     * centerLat and centerLng are plain doubles with no coordinate system stated here; an absent
     * pair reads as 0.0, 0.0.
     */
    private double centerLat;
    private double centerLng;
    /**
     * A double, so fractional metres are kept; 0 when absent.
     */
    private double radius;
    private String address;
    /**
     * Defaults to false, so a fence whose reply lacks this field reads as switched off.
     */
    private boolean on;
    private String coverUrl;

    public int getId() {
      return id;
    }

    public void setId(int id) {
      this.id = id;
    }

    public String getName() {
      return name;
    }

    public void setName(String name) {
      this.name = name;
    }

    public double getCenterLat() {
      return centerLat;
    }

    public void setCenterLat(double centerLat) {
      this.centerLat = centerLat;
    }

    public double getCenterLng() {
      return centerLng;
    }

    public void setCenterLng(double centerLng) {
      this.centerLng = centerLng;
    }

    public double getRadius() {
      return radius;
    }

    public void setRadius(double radius) {
      this.radius = radius;
    }

    public String getAddress() {
      return address;
    }

    public void setAddress(String address) {
      this.address = address;
    }

    public boolean isOn() {
      return on;
    }

    public void setOn(boolean on) {
      this.on = on;
    }

    public String getCoverUrl() {
      return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
      this.coverUrl = coverUrl;
    }
  }
}
