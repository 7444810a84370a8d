/*
 * Models the plan-list reply: a list of DataBean plans, each with an id, a type number, a name and
 * a price label.
 */
package net.norlavia.newgps.bean.response;

import java.util.List;

public class RechargeBean extends BaseBean {

  private List<DataBean> data;

  public List<DataBean> getData() {
    return data;
  }

  public void setData(List<DataBean> data) {
    this.data = data;
  }

  /**
   * One plan. type 1 is a yearly renewal, type 2 an SMS pack. isSel is only kept on the phone.
   */
  public static class DataBean {

    private int id;
    /**
     * Stored as any int; nothing here rejects values other than 1 or 2.
     */
    private int type;
    private String name;
    /**
     * A display string, not a number, so no arithmetic is done on the price here.
     */
    private String priceName;
    /**
     * Transient, so Java serialization skips it and a parsed plan starts unselected; keeping only
     * one plan selected is left to the code that calls setSel.
     */
    private transient boolean isSel;

    public int getId() {
      return id;
    }

    public void setId(int id) {
      this.id = id;
    }

    public int getType() {
      return type;
    }

    public void setType(int type) {
      this.type = type;
    }

    public String getName() {
      return name;
    }

    public void setName(String name) {
      this.name = name;
    }

    public String getPriceName() {
      return priceName;
    }

    public void setPriceName(String priceName) {
      this.priceName = priceName;
    }

    public boolean isSel() {
      return isSel;
    }

    public void setSel(boolean sel) {
      isSel = sel;
    }
  }
}
