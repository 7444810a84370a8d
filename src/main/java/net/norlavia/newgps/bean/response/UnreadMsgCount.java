/*
 * Models the unread-count reply; data is an int, so an absent count reads as 0.
 */
package net.norlavia.newgps.bean.response;

/**
 * data is the count of unread items.
 */
public class UnreadMsgCount extends BaseBean {

  private int data;

  public int getData() {
    return data;
  }

  public void setData(int data) {
    this.data = data;
  }
}
