/*
 * Models the login reply: data carries the token, the user's name and a numeric user id.
 */
package net.norlavia.newgps.bean.response;

public class LoginBean extends BaseBean {

  private DataBean data;

  public DataBean getData() {
    return data;
  }

  public void setData(DataBean data) {
    this.data = data;
  }

  public static class DataBean {

    /**
     * Null when the reply has no token; nothing in this class checks it.
     */
    private String token;
    private String userName;
    /**
     * An int, so a reply lacking userId yields 0.
     */
    private int userId;

    public String getToken() {
      return token;
    }

    public void setToken(String token) {
      this.token = token;
    }

    public String getUserName() {
      return userName;
    }

    public void setUserName(String userName) {
      this.userName = userName;
    }

    public int getUserId() {
      return userId;
    }

    public void setUserId(int userId) {
      this.userId = userId;
    }
  }
}
