package com.norvidor.remotecontrol.db.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * One button of a remote: the remote is mac plus parentID (the IRDevice's deviceId), the button
 * its INDEX, and CODE names the file of its infrared code. Custom pages place buttons at pos_x and
 * pos_y (pixels of this screen); a group button lists the suffixes of its code files (CODE_suffix)
 * in customIndex and the delays before each, in seconds, in spaceTime, both comma-separated.
 */
@DatabaseTable
public class ButtonTable implements Serializable {
    private static final long serialVersionUID = 1L;

    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String mac;
    @DatabaseField
    private int parentID;
    @DatabaseField
    private int INDEX;
    @DatabaseField
    private String KEY_NAM;
    @DatabaseField
    private String CODE;
    @DatabaseField
    private int mode;
    @DatabaseField
    private float pos_x;
    @DatabaseField
    private float pos_y;
    @DatabaseField
    private float width;
    @DatabaseField
    private float height;
    @DatabaseField
    private int keytype;
    @DatabaseField
    private int order;
    @DatabaseField
    private String customIndex;
    @DatabaseField
    private String spaceTime;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getParentID() {
        return parentID;
    }

    public void setParentID(int parentID) {
        this.parentID = parentID;
    }

    public int getINDEX() {
        return INDEX;
    }

    public void setINDEX(int INDEX) {
        this.INDEX = INDEX;
    }

    public String getKEY_NAM() {
        return KEY_NAM;
    }

    public void setKEY_NAM(String KEY_NAM) {
        this.KEY_NAM = KEY_NAM;
    }

    public String getCODE() {
        return CODE;
    }

    public void setCODE(String CODE) {
        this.CODE = CODE;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public float getPos_x() {
        return pos_x;
    }

    public void setPos_x(float pos_x) {
        this.pos_x = pos_x;
    }

    public float getPos_y() {
        return pos_y;
    }

    public void setPos_y(float pos_y) {
        this.pos_y = pos_y;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public int getKeytype() {
        return keytype;
    }

    public void setKeytype(int keytype) {
        this.keytype = keytype;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getCustomIndex() {
        return customIndex;
    }

    public void setCustomIndex(String customIndex) {
        this.customIndex = customIndex;
    }

    public String getSpaceTime() {
        return spaceTime;
    }

    public void setSpaceTime(String spaceTime) {
        this.spaceTime = spaceTime;
    }
}
