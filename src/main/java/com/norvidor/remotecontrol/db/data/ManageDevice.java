/*
 * Holds one controlled device as an ORMLite row plus live state that is never stored. Every column
 * field and every transient field has a plain getter and setter with no checks, so null names or
 * ports of 0 pass through unchanged. The class is Serializable, so it can travel whole in an
 * Intent or Bundle, transient fields included.
 */
package com.norvidor.remotecontrol.db.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A Wi-Fi switch or infrared blaster, keyed by its MAC. The fields without a column (magic,
 * timer, switch status, temperature, local, server count) only hold what the last login or check
 * returned.
 */
@DatabaseTable
public class ManageDevice implements Serializable {
    /**
     * A fixed serialVersionUID keeps objects serialized before a field change readable after it,
     * as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * deviceMac is the primary key (id = true), not a generated id. Two objects with the same MAC
     * are the same row, so createOrUpdate with a known MAC replaces that device's columns.
     */
    @DatabaseField(id = true)
    private String deviceMac;
    @DatabaseField
    private String deviceName;
    @DatabaseField
    private String devicePassword;
    @DatabaseField
    private int deviceType;
    @DatabaseField
    private String deviceLock;
    @DatabaseField
    private String deviceIcon;
    /**
     * serverIp and serverPort are stored together. A port left unset reads back as 0.
     */
    @DatabaseField
    private String serverIp;
    @DatabaseField
    private int serverPort;
    @DatabaseField
    private boolean news;
    @DatabaseField
    private boolean online;
    /**
     * localIp is stored next to getTime, so the last LAN address and the time it answered survive
     * a restart.
     */
    @DatabaseField
    private String localIp;
    /** When the device last answered on the LAN, in milliseconds. */
    @DatabaseField
    private long getTime;

    /**
     * The fields from here on have no DatabaseField annotation. ORMLite skips them, so they read
     * back as null, 0 or false after a query, until they are set again.
     */
    private String magic;
    private String timer;
    private int switchStatus;
    private String tem;
    private boolean local;
    /** How many cloud servers answered for the device in the last online check. */
    private int count;

    public String getDeviceMac() {
        return deviceMac;
    }

    /**
     * Changing deviceMac changes the key, so a later update writes to the row of the new MAC and
     * leaves the old row untouched.
     */
    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDevicePassword() {
        return devicePassword;
    }

    public void setDevicePassword(String devicePassword) {
        this.devicePassword = devicePassword;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceLock() {
        return deviceLock;
    }

    public void setDeviceLock(String deviceLock) {
        this.deviceLock = deviceLock;
    }

    public String getDeviceIcon() {
        return deviceIcon;
    }

    public void setDeviceIcon(String deviceIcon) {
        this.deviceIcon = deviceIcon;
    }

    public String getServerIp() {
        return serverIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public int getServerPort() {
        return serverPort;
    }

    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

    public boolean isNews() {
        return news;
    }

    public void setNews(boolean news) {
        this.news = news;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public String getLocalIp() {
        return localIp;
    }

    public void setLocalIp(String localIp) {
        this.localIp = localIp;
    }

    public long getGetTime() {
        return getTime;
    }

    public void setGetTime(long getTime) {
        this.getTime = getTime;
    }

    public String getMagic() {
        return magic;
    }

    public void setMagic(String magic) {
        this.magic = magic;
    }

    public String getTimer() {
        return timer;
    }

    public void setTimer(String timer) {
        this.timer = timer;
    }

    public int getSwitchStatus() {
        return switchStatus;
    }

    public void setSwitchStatus(int switchStatus) {
        this.switchStatus = switchStatus;
    }

    public String getTem() {
        return tem;
    }

    public void setTem(String tem) {
        this.tem = tem;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
