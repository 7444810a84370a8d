/*
 * Serves as the base of the reply beans: each subclass adds its own data field, while callers read
 * isSuccess and getMsg here without knowing the subclass.
 */
package net.norlavia.newgps.bean.response;

/**
 * Every server reply carries success and msg; subclasses add their data.
 */
public class BaseBean {

  private boolean success;
  private String msg;

  public boolean isSuccess() {
    return success;
  }

  public void setSuccess(boolean success) {
    this.success = success;
  }

  public String getMsg() {
    return msg;
  }

  public void setMsg(String msg) {
    this.msg = msg;
  }
}
