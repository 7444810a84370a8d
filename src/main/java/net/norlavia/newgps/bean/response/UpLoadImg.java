/*
 * Models the upload reply; data is null when the reply carries no picture address.
 */
package net.norlavia.newgps.bean.response;

/**
 * data is the address of the uploaded picture.
 */
public class UpLoadImg extends BaseBean {

  private String data;

  public String getData() {
    return data;
  }

  public void setData(String data) {
    this.data = data;
  }
}
