/*
 * Models the device-list reply: data holds the total and online counts plus one DataListBean per
 * device, each with its electricity value, online flag and last LocationBean. DataListBean and
 * LocationBean implement Serializable, so one device entry together with its location can be
 * written out whole; the outer DeviceListBean and DataBean do not.
 */
package net.norlavia.newgps.bean.response;

import java.io.Serializable;
import java.util.List;

public class DeviceListBean extends BaseBean {

  private DataBean data;

  public DataBean getData() {
    return data;
  }

  public void setData(DataBean data) {
    this.data = data;
  }

  /**
   * Both counts are kept exactly as the server sent them; nothing here checks that onlineTotal is
   * at most allTotal or that allTotal equals the size of dataList.
   */
  public static class DataBean {

    private int allTotal;
    private int onlineTotal;
    /**
     * Null until set; the list object is kept as given, not copied.
     */
    private List<DataListBean> dataList;

    public int getAllTotal() {
      return allTotal;
    }

    public void setAllTotal(int allTotal) {
      this.allTotal = allTotal;
    }

    public int getOnlineTotal() {
      return onlineTotal;
    }

    public void setOnlineTotal(int onlineTotal) {
      this.onlineTotal = onlineTotal;
    }

    public List<DataListBean> getDataList() {
      return dataList;
    }

    public void setDataList(List<DataListBean> dataList) {
      this.dataList = dataList;
    }

    /**
     * Serializable, since lists of devices travel in intents.
     */
    public static class DataListBean implements Serializable {

      private String imei;
      private String babyName;
      private String babyAvatar;
      /**
       * A plain int, so a reply without this field reads as 0, not as missing.
       */
      private int electricity;
      /**
       * Defaults to false when absent, so a device whose reply leaves this field out looks
       * offline.
       */
      private boolean online;
      /**
       * Must itself be Serializable because it is a field of a Serializable class; a null location
       * is allowed and is written as null.
       */
      private LocationBean location;

      public String getImei() {
        return imei;
      }

      public void setImei(String imei) {
        this.imei = imei;
      }

      public String getBabyName() {
        return babyName;
      }

      public void setBabyName(String babyName) {
        this.babyName = babyName;
      }

      public String getBabyAvatar() {
        return babyAvatar;
      }

      public void setBabyAvatar(String babyAvatar) {
        this.babyAvatar = babyAvatar;
      }

      public int getElectricity() {
        return electricity;
      }

      public void setElectricity(int electricity) {
        this.electricity = electricity;
      }

      public boolean isOnline() {
        return online;
      }

      public void setOnline(boolean online) {
        this.online = online;
      }

      public LocationBean getLocation() {
        return location;
      }

      public void setLocation(LocationBean location) {
        this.location = location;
      }

      /**
       * The device's last reported place and time.
       */
      public static class LocationBean implements Serializable {

        private String address;
        /**
         * Kept as the server's text; no parsing or time zone is applied here.
         */
        private String date;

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
      }
    }
  }
}
