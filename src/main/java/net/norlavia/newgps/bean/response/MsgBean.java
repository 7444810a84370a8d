/*
 * Models the alert-list reply: a list of DataBean alerts, each with its text, type and time
 * strings and a nested DeviceInfo that carries only the device's avatar.
 */
package net.norlavia.newgps.bean.response;

import java.util.List;

public class MsgBean extends BaseBean {

  private List<DataBean> data;

  public List<DataBean> getData() {
    return data;
  }

  public void setData(List<DataBean> data) {
    this.data = data;
  }

  /**
   * One alert: remark is the text, eventName the type, timeStr when it happened.
   */
  public static class DataBean {

    private String remark;
    private String eventName;
    private String timeStr;
    /**
     * Null when the reply has no deviceInfo object, so getDeviceInfo() must be checked before the
     * avatar is read.
     */
    private DeviceInfo deviceInfo;

    public String getRemark() {
      return remark;
    }

    public void setRemark(String remark) {
      this.remark = remark;
    }

    public String getEventName() {
      return eventName;
    }

    public void setEventName(String eventName) {
      this.eventName = eventName;
    }

    public String getTimeStr() {
      return timeStr;
    }

    public void setTimeStr(String timeStr) {
      this.timeStr = timeStr;
    }

    public DeviceInfo getDeviceInfo() {
      return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
      this.deviceInfo = deviceInfo;
    }

    /**
     * Only avatar is mapped; any other fields in this object are not kept.
     */
    public static class DeviceInfo {

      private String avatar;

      public String getAvatar() {
        return avatar;
      }

      public void setAvatar(String avatar) {
        this.avatar = avatar;
      }
    }
  }
}
