/*
 * Models the track reply: a list of DataBean points, each with an imei, WGS-84 lat and lng,
 * altitude, date, fix type and address. Both classes implement Serializable, so a whole reply with
 * its points can be written out in one piece.
 */
package net.norlavia.newgps.bean.response;

import java.io.Serializable;
import java.util.List;

public class TrajectoryBean extends BaseBean implements Serializable {

  /**
   * Declared as List, so serializing the reply also needs the list object stored here to be
   * Serializable.
   */
  private List<DataBean> data;

  public List<DataBean> getData() {
    return data;
  }

  public void setData(List<DataBean> data) {
    this.data = data;
  }

  /**
   * One track point: WGS-84 lat/lng, fix type (gps, wifi or lbs) and date as yyyy-MM-dd HH:mm:ss.
   */
  public static class DataBean implements Serializable {

    private String imei;
    private double lat;
    private double lng;
    private double altitude;
    /**
     * Text in the same yyyy-MM-dd HH:mm:ss form as GetTrajectory's times; points are neither
     * sorted nor parsed here.
     */
    private String date;
    private String type;
    private String address;

    public String getImei() {
      return imei;
    }

    public void setImei(String imei) {
      this.imei = imei;
    }

    public double getLat() {
      return lat;
    }

    public void setLat(double lat) {
      this.lat = lat;
    }

    public double getLng() {
      return lng;
    }

    public void setLng(double lng) {
      this.lng = lng;
    }

    public double getAltitude() {
      return altitude;
    }

    public void setAltitude(double altitude) {
      this.altitude = altitude;
    }

    public String getDate() {
      return date;
    }

    public void setDate(String date) {
      this.date = date;
    }

    public String getType() {
      return type;
    }

    public void setType(String type) {
      this.type = type;
    }

    public String getAddress() {
      return address;
    }

    public void setAddress(String address) {
      this.address = address;
    }
  }
}
