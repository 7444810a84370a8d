/*
 * Holds one stored device choice as a plain entity: DeviceDao builds it through the four-argument
 * constructor when reading rows, fills it through the setters when refreshing, and writes id back
 * after an insert.
 */
package net.norlavia.newgps.bean.other;

/**
 * 当前所选设备，greenDAO实体，表 DEVICE，一个账号一行
 */
public class Device {

    /**
     * Null until the row is inserted; DeviceDao treats a null id as having no key yet and lets
     * SQLite pick one.
     */
    private Long id;
    private String imei;
    private String babyName;
    private String babyAvatar;

    public Device() {
    }

    /**
     * The argument order matches the column order that DeviceDao.readEntity reads: id, imei,
     * babyName, babyAvatar.
     */
    public Device(Long id, String imei, String babyName, String babyAvatar) {
        this.id = id;
        this.imei = imei;
        this.babyName = babyName;
        this.babyAvatar = babyAvatar;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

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
}
