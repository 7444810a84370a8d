/*
 * Parses a device-list reply into a list of DataBean entries, each pairing an imei with a name,
 * alongside the success and msg fields from BaseBean.
 */
package net.norlavia.newgps.bean.request;

import java.util.List;

import net.norlavia.newgps.bean.response.BaseBean;

/**
 * The short device list (name and imei) answered by device/list/simple.
 */
public class DeviceSimple extends BaseBean {

  /**
   * Null until setData is called or a parser fills it.
   */
  private List<DataBean> data;

  public List<DataBean> getData() {
    return data;
  }

  public void setData(List<DataBean> data) {
    this.data = data;
  }

  /**
   * isSel is only kept on the phone, for the fence's device choice.
   */
  public static class DataBean {

    private String imei;
    private String name;
    /**
     * Being transient, it is left out by Java serialization and by parsers that skip transient
     * fields, so every parsed entry starts unselected.
     */
    private transient boolean isSel;

    public String getImei() {
      return imei;
    }

    public void setImei(String imei) {
      this.imei = imei;
    }

    public String getName() {
      return name;
    }

    public void setName(String name) {
      this.name = name;
    }

    public boolean isSel() {
      return isSel;
    }

    public void setSel(boolean sel) {
      isSel = sel;
    }
  }
}
