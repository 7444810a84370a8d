/*
 * Models the paged recording-list reply: data holds a total count and the current page's
 * DataListBean entries. Each entry carries an id, a creation time string, a duration, mark and
 * read flags and a selection flag kept only on the phone. Equality and hashing use id alone, so
 * list lookups such as contains or remove, and hash sets, treat two entries with the same id as
 * one even when their other fields differ.
 */
package net.norlavia.newgps.bean.response;

import java.util.List;

public class SoundBean extends BaseBean {

  private DataBean data;

  public DataBean getData() {
    return data;
  }

  public void setData(DataBean data) {
    this.data = data;
  }

  public static class DataBean {

    /**
     * Independent of the size of dataList; nothing here ties the two together.
     */
    private int total;
    private List<DataListBean> dataList;

    public int getTotal() {
      return total;
    }

    public void setTotal(int total) {
      this.total = total;
    }

    public List<DataListBean> getDataList() {
      return dataList;
    }

    public void setDataList(List<DataListBean> dataList) {
      this.dataList = dataList;
    }

    /**
     * One recording; duration is in seconds. Two beans are equal when their ids are, so a page
     * that repeats a recording adds it once. isSel is only kept on the phone.
     */
    public static class DataListBean {

      private int id;
      private String createTimeStr;
      private int duration;
      private boolean mark;
      private boolean read;
      /**
       * Not part of equals, so toggling selection does not change which entries count as equal.
       */
      private transient boolean isSel;

      public int getId() {
        return id;
      }

      public void setId(int id) {
        this.id = id;
      }

      public String getCreateTimeStr() {
        return createTimeStr;
      }

      public void setCreateTimeStr(String createTimeStr) {
        this.createTimeStr = createTimeStr;
      }

      public int getDuration() {
        return duration;
      }

      public void setDuration(int duration) {
        this.duration = duration;
      }

      public boolean isMark() {
        return mark;
      }

      public void setMark(boolean mark) {
        this.mark = mark;
      }

      public boolean isRead() {
        return read;
      }

      public void setRead(boolean read) {
        this.read = read;
      }

      public boolean isSel() {
        return isSel;
      }

      public void setSel(boolean sel) {
        isSel = sel;
      }

      @Override
      public boolean equals(Object o) {
        // Compares id only: two entries with id 5 but different read flags are equal, and
        // instanceof makes null or any other type return false.
        return o instanceof DataListBean && ((DataListBean) o).id == id;
      }

      @Override
      public int hashCode() {
        // Returns id itself, which keeps hashCode consistent with equals: equal ids always give
        // equal hashes.
        return id;
      }
    }
  }
}
