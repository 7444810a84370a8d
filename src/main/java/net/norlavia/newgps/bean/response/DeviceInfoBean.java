/*
 * Carries one device record: the outer bean holds a single nested DataBean, and DataBean keeps the
 * device's settings, status readings, alarm switches, notice flags and contact numbers in plain
 * fields with matching getters and setters. No accessor converts, validates or links values, so
 * each field holds whatever was last set. Unset fields keep Java defaults: false for booleans, 0
 * for numbers and null for references.
 */
package net.norlavia.newgps.bean.response;

public class DeviceInfoBean extends BaseBean {

  /**
   * getData returns null until setData is called, so reading any device field through it needs a
   * null check first.
   */
  private DataBean data;

  public DataBean getData() {
    return data;
  }

  public void setData(DataBean data) {
    this.data = data;
  }

  /**
   * Declared static, so a DataBean can be created and passed around without any outer
   * DeviceInfoBean instance.
   */
  public static class DataBean {

    /**
     * Time values like this are bare longs with no unit conversion here; 0 means either never set
     * or a real zero, and the two cannot be told apart.
     */
    private long createTime;
    /**
     * Declared Object, unlike the String dormancy times below, so a caller must check the runtime
     * type before using it; it is null until set.
     */
    private Object shutdownEndTime;
    /**
     * Kept as text with no parsing or format check, and nothing enforces any ordering against the
     * matching end time.
     */
    private String dormancyStartTime;
    private String dormancyEndTime;
    private Object shutdownStartTime;
    /**
     * The two monitor numbers are fixed fields rather than a list, so supporting a third means
     * adding another field and its accessors.
     */
    private String monitorMobile1;
    private String monitorMobile2;
    /**
     * The on/off switches default to false, so a record built without setting them reads as
     * everything switched off.
     */
    private boolean ledOn;
    private boolean voiceControlAudio;
    private boolean gpsOn;
    private boolean wifiOn;
    private boolean lbsOn;
    /**
     * No range check, so zero or negative values reach callers unchanged.
     */
    private int refreshTime;
    /**
     * An int rather than a boolean like the other switches, so callers compare it numerically
     * instead of testing a flag.
     */
    private int fenceOn;
    private boolean powerSaving;
    private String babyBirthday;
    private int agent;
    /**
     * A bare int with no bounds check and no unit fixed in this code.
     */
    private int timeZone;
    private boolean pushSwitch;
    private boolean shutdownOn;
    private boolean dormancyOn;
    /**
     * Not touched by setElectricity; the reading and this timestamp stay in step only if callers
     * set both.
     */
    private long electricityUpdateTime;
    /**
     * Signal and electricity are unclamped ints, so any display needing a fixed range must bound
     * them itself.
     */
    private int signal;
    private int electricity;
    private int smsAmount;
    /**
     * Fence, electricity, displacement and tremor each have an app flag and an SMS flag set
     * independently; enabling one leaves the other unchanged.
     */
    private boolean fenceAppNotice;
    private boolean fenceSmsNotice;
    /**
     * Declared Object, so its runtime type is whatever was passed to setBabyGrade.
     */
    private Object babyGrade;
    /**
     * effectiveTime and effectiveTimeStr are independent copies; setting one leaves the other
     * stale unless both are set together.
     */
    private long effectiveTime;
    private String effectiveTimeStr;
    /**
     * Alarm fields differ in type: displacement, tremor and power-off alarms are Object, while
     * electricity, offline and SOS alarms are int, so shared alarm handling cannot use one value
     * type.
     */
    private Object displacementAlarm;
    private int electricityAlarm;
    private boolean electricityAppNotice;
    private boolean electricitySmsNotice;
    private boolean displacementAppNotice;
    private boolean displacementSmsNotice;
    private Object tremorAlarm;
    private boolean tremorAppNotice;
    private boolean tremorSmsNotice;
    private int offlineAlarm;
    private long bindTime;
    private long lastActivityTime;
    /**
     * Stored as an int, so any id above Integer.MAX_VALUE (2147483647) cannot be held here.
     */
    private int userId;
    private String babyName;
    private String sosMobile;
    private String iccid;
    /**
     * Identifiers and phone numbers stay Strings, which keeps leading zeros that a numeric type
     * would drop.
     */
    private String imei;
    /**
     * Separate from gpsOn; nothing here keeps the two flags consistent.
     */
    private boolean neverCloseGps;
    private int type;
    private int sosAlarm;
    private long powerFullTime;
    private Object powerOffAlarm;
    private String version;
    /**
     * A stored value set only through setOnline, not recomputed from lastActivityTime.
     */
    private boolean online;
    private boolean neverSleep;
    private String babySex;
    private Object area;
    private String babyAvatar;
    /**
     * Declared Object, unlike the String monitor and SOS numbers, so callers must check its
     * runtime type before treating it as text.
     */
    private Object deviceMobile;

    /**
     * Boolean getters use the is prefix, so tools following JavaBeans naming map this to a
     * property called pushSwitch.
     */
    public boolean isPushSwitch() {
      return pushSwitch;
    }

    public void setPushSwitch(boolean pushSwitch) {
      this.pushSwitch = pushSwitch;
    }

    public int getAgent() {
      return agent;
    }

    public void setAgent(int agent) {
      this.agent = agent;
    }

    /**
     * Returns the stored reference itself, so if it is a mutable object, changes made through it
     * show up in this bean too.
     */
    public Object getArea() {
      return area;
    }

    public void setArea(Object area) {
      this.area = area;
    }

    public String getBabyAvatar() {
      return babyAvatar;
    }

    public void setBabyAvatar(String babyAvatar) {
      this.babyAvatar = babyAvatar;
    }

    public String getBabyBirthday() {
      return babyBirthday;
    }

    public void setBabyBirthday(String babyBirthday) {
      this.babyBirthday = babyBirthday;
    }

    public Object getBabyGrade() {
      return babyGrade;
    }

    public void setBabyGrade(Object babyGrade) {
      this.babyGrade = babyGrade;
    }

    public String getBabyName() {
      return babyName;
    }

    public void setBabyName(String babyName) {
      this.babyName = babyName;
    }

    public String getBabySex() {
      return babySex;
    }

    public void setBabySex(String babySex) {
      this.babySex = babySex;
    }

    public long getBindTime() {
      return bindTime;
    }

    public void setBindTime(long bindTime) {
      this.bindTime = bindTime;
    }

    public long getCreateTime() {
      return createTime;
    }

    public void setCreateTime(long createTime) {
      this.createTime = createTime;
    }

    public Object getDeviceMobile() {
      return deviceMobile;
    }

    public void setDeviceMobile(Object deviceMobile) {
      this.deviceMobile = deviceMobile;
    }

    public Object getDisplacementAlarm() {
      return displacementAlarm;
    }

    public void setDisplacementAlarm(Object displacementAlarm) {
      this.displacementAlarm = displacementAlarm;
    }

    public boolean isDisplacementAppNotice() {
      return displacementAppNotice;
    }

    public void setDisplacementAppNotice(boolean displacementAppNotice) {
      this.displacementAppNotice = displacementAppNotice;
    }

    public boolean isDisplacementSmsNotice() {
      return displacementSmsNotice;
    }

    public void setDisplacementSmsNotice(boolean displacementSmsNotice) {
      this.displacementSmsNotice = displacementSmsNotice;
    }

    public String getDormancyEndTime() {
      return dormancyEndTime;
    }

    public void setDormancyEndTime(String dormancyEndTime) {
      this.dormancyEndTime = dormancyEndTime;
    }

    public boolean isDormancyOn() {
      return dormancyOn;
    }

    public void setDormancyOn(boolean dormancyOn) {
      this.dormancyOn = dormancyOn;
    }

    public String getDormancyStartTime() {
      return dormancyStartTime;
    }

    public void setDormancyStartTime(String dormancyStartTime) {
      this.dormancyStartTime = dormancyStartTime;
    }

    public long getEffectiveTime() {
      return effectiveTime;
    }

    public void setEffectiveTime(long effectiveTime) {
      this.effectiveTime = effectiveTime;
    }

    public String getEffectiveTimeStr() {
      return effectiveTimeStr;
    }

    public void setEffectiveTimeStr(String effectiveTimeStr) {
      this.effectiveTimeStr = effectiveTimeStr;
    }

    public int getElectricity() {
      return electricity;
    }

    /**
     * Overwrites only the level; electricityUpdateTime keeps its previous value.
     */
    public void setElectricity(int electricity) {
      this.electricity = electricity;
    }

    public int getElectricityAlarm() {
      return electricityAlarm;
    }

    public void setElectricityAlarm(int electricityAlarm) {
      this.electricityAlarm = electricityAlarm;
    }

    public boolean isElectricityAppNotice() {
      return electricityAppNotice;
    }

    public void setElectricityAppNotice(boolean electricityAppNotice) {
      this.electricityAppNotice = electricityAppNotice;
    }

    public boolean isElectricitySmsNotice() {
      return electricitySmsNotice;
    }

    public void setElectricitySmsNotice(boolean electricitySmsNotice) {
      this.electricitySmsNotice = electricitySmsNotice;
    }

    public long getElectricityUpdateTime() {
      return electricityUpdateTime;
    }

    public void setElectricityUpdateTime(long electricityUpdateTime) {
      this.electricityUpdateTime = electricityUpdateTime;
    }

    public boolean isFenceAppNotice() {
      return fenceAppNotice;
    }

    public void setFenceAppNotice(boolean fenceAppNotice) {
      this.fenceAppNotice = fenceAppNotice;
    }

    public int getFenceOn() {
      return fenceOn;
    }

    public void setFenceOn(int fenceOn) {
      this.fenceOn = fenceOn;
    }

    public boolean isFenceSmsNotice() {
      return fenceSmsNotice;
    }

    public void setFenceSmsNotice(boolean fenceSmsNotice) {
      this.fenceSmsNotice = fenceSmsNotice;
    }

    public boolean isGpsOn() {
      return gpsOn;
    }

    public void setGpsOn(boolean gpsOn) {
      this.gpsOn = gpsOn;
    }

    public String getIccid() {
      return iccid;
    }

    public void setIccid(String iccid) {
      this.iccid = iccid;
    }

    public String getImei() {
      return imei;
    }

    public void setImei(String imei) {
      this.imei = imei;
    }

    public long getLastActivityTime() {
      return lastActivityTime;
    }

    public void setLastActivityTime(long lastActivityTime) {
      this.lastActivityTime = lastActivityTime;
    }

    public boolean isLbsOn() {
      return lbsOn;
    }

    public void setLbsOn(boolean lbsOn) {
      this.lbsOn = lbsOn;
    }

    public boolean isLedOn() {
      return ledOn;
    }

    public void setLedOn(boolean ledOn) {
      this.ledOn = ledOn;
    }

    public String getMonitorMobile1() {
      return monitorMobile1;
    }

    public void setMonitorMobile1(String monitorMobile1) {
      this.monitorMobile1 = monitorMobile1;
    }

    public String getMonitorMobile2() {
      return monitorMobile2;
    }

    public void setMonitorMobile2(String monitorMobile2) {
      this.monitorMobile2 = monitorMobile2;
    }

    public boolean isNeverCloseGps() {
      return neverCloseGps;
    }

    public void setNeverCloseGps(boolean neverCloseGps) {
      this.neverCloseGps = neverCloseGps;
    }

    public boolean isNeverSleep() {
      return neverSleep;
    }

    public void setNeverSleep(boolean neverSleep) {
      this.neverSleep = neverSleep;
    }

    public int getOfflineAlarm() {
      return offlineAlarm;
    }

    public void setOfflineAlarm(int offlineAlarm) {
      this.offlineAlarm = offlineAlarm;
    }

    public boolean isOnline() {
      return online;
    }

    public void setOnline(boolean online) {
      this.online = online;
    }

    public long getPowerFullTime() {
      return powerFullTime;
    }

    public void setPowerFullTime(long powerFullTime) {
      this.powerFullTime = powerFullTime;
    }

    public Object getPowerOffAlarm() {
      return powerOffAlarm;
    }

    public void setPowerOffAlarm(Object powerOffAlarm) {
      this.powerOffAlarm = powerOffAlarm;
    }

    public boolean isPowerSaving() {
      return powerSaving;
    }

    public void setPowerSaving(boolean powerSaving) {
      this.powerSaving = powerSaving;
    }

    public int getRefreshTime() {
      return refreshTime;
    }

    /**
     * Any int is accepted, including zero and negatives.
     */
    public void setRefreshTime(int refreshTime) {
      this.refreshTime = refreshTime;
    }

    public Object getShutdownEndTime() {
      return shutdownEndTime;
    }

    public void setShutdownEndTime(Object shutdownEndTime) {
      this.shutdownEndTime = shutdownEndTime;
    }

    public boolean isShutdownOn() {
      return shutdownOn;
    }

    public void setShutdownOn(boolean shutdownOn) {
      this.shutdownOn = shutdownOn;
    }

    public Object getShutdownStartTime() {
      return shutdownStartTime;
    }

    public void setShutdownStartTime(Object shutdownStartTime) {
      this.shutdownStartTime = shutdownStartTime;
    }

    public int getSignal() {
      return signal;
    }

    public void setSignal(int signal) {
      this.signal = signal;
    }

    public int getSmsAmount() {
      return smsAmount;
    }

    public void setSmsAmount(int smsAmount) {
      this.smsAmount = smsAmount;
    }

    public int getSosAlarm() {
      return sosAlarm;
    }

    public void setSosAlarm(int sosAlarm) {
      this.sosAlarm = sosAlarm;
    }

    public String getSosMobile() {
      return sosMobile;
    }

    public void setSosMobile(String sosMobile) {
      this.sosMobile = sosMobile;
    }

    public int getTimeZone() {
      return timeZone;
    }

    /**
     * Stored as given; no normalisation or bounds check is applied.
     */
    public void setTimeZone(int timeZone) {
      this.timeZone = timeZone;
    }

    public Object getTremorAlarm() {
      return tremorAlarm;
    }

    public void setTremorAlarm(Object tremorAlarm) {
      this.tremorAlarm = tremorAlarm;
    }

    public boolean isTremorAppNotice() {
      return tremorAppNotice;
    }

    public void setTremorAppNotice(boolean tremorAppNotice) {
      this.tremorAppNotice = tremorAppNotice;
    }

    public boolean isTremorSmsNotice() {
      return tremorSmsNotice;
    }

    public void setTremorSmsNotice(boolean tremorSmsNotice) {
      this.tremorSmsNotice = tremorSmsNotice;
    }

    /**
     * The int carries no named constants here, so the meaning of each value rests with the caller.
     */
    public int getType() {
      return type;
    }

    public void setType(int type) {
      this.type = type;
    }

    public int getUserId() {
      return userId;
    }

    public void setUserId(int userId) {
      this.userId = userId;
    }

    /**
     * Returned as raw text; comparing versions as strings orders "1.10" before "1.9", so numeric
     * comparison needs parsing first.
     */
    public String getVersion() {
      return version;
    }

    public void setVersion(String version) {
      this.version = version;
    }

    public boolean isVoiceControlAudio() {
      return voiceControlAudio;
    }

    public void setVoiceControlAudio(boolean voiceControlAudio) {
      this.voiceControlAudio = voiceControlAudio;
    }

    /**
     * wifiOn, gpsOn and lbsOn are independent flags, so any combination, including all three
     * false, can be stored.
     */
    public boolean isWifiOn() {
      return wifiOn;
    }

    public void setWifiOn(boolean wifiOn) {
      this.wifiOn = wifiOn;
    }
  }
}
