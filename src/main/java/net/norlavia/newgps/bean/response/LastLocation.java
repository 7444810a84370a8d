/*
 * Models the reply for one device's latest fix: DataBean holds its position, the online flag, the
 * fix type, address and date text, speed, and the electricity, signal, satellite and altitude
 * readings. Since lat and lng are WGS-84, they are the kind of input that LatlngFormat.wgs2GCJ and
 * wgs2BD09 take.
 */
package net.norlavia.newgps.bean.response;

public class LastLocation extends BaseBean {

  private DataBean data;

  public DataBean getData() {
    return data;
  }

  public void setData(DataBean data) {
    this.data = data;
  }

  /**
   * lat and lng are WGS-84. type is the fix source: gps, wifi or lbs.
   */
  public static class DataBean {

    private String imei;
    /**
     * Both 0.0 when absent, a point that LatlngFormat.wgs2GCJ returns unshifted because latitude 0
     * lies below its 0.8293 bound.
     */
    private double lat;
    private double lng;
    private boolean online;
    /**
     * Held as free text; nothing here limits it to the three named values.
     */
    private String type;
    private String address;
    /**
     * Kept as the server's string, not parsed.
     */
    private String date;
    /**
     * speed, signal, satellite and altitude carry no unit here, and each is 0 when the reply omits
     * it.
     */
    private double speed;
    private int electricity;
    private int signal;
    private int satellite;
    private double altitude;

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

    public boolean isOnline() {
      return online;
    }

    public void setOnline(boolean online) {
      this.online = online;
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

    public String getDate() {
      return date;
    }

    public void setDate(String date) {
      this.date = date;
    }

    public double getSpeed() {
      return speed;
    }

    public void setSpeed(double speed) {
      this.speed = speed;
    }

    public int getElectricity() {
      return electricity;
    }

    public void setElectricity(int electricity) {
      this.electricity = electricity;
    }

    public int getSignal() {
      return signal;
    }

    public void setSignal(int signal) {
      this.signal = signal;
    }

    public int getSatellite() {
      return satellite;
    }

    public void setSatellite(int satellite) {
      this.satellite = satellite;
    }

    public double getAltitude() {
      return altitude;
    }

    public void setAltitude(double altitude) {
      this.altitude = altitude;
    }
  }
}
