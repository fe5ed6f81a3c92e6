/*
 * Holds one row per fixed AC remote for ORMLite, which names the table and its columns after the
 * class and its fields. Nothing is computed here: each setter stores its value unchecked. The id
 * has no accessor because ORMLite fills it by reflection.
 */
package com.norvidor.remotecontrol.db.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The state of one fixed AC remote (mac plus parentID): the downloaded code file in CON_CODE and
 * the last power, mode, temperature and wind settings that were sent.
 */
@DatabaseTable
public class AcTable {
    /**
     * Assigned by the database when the row is first created. Being private with no setter, only
     * ORMLite writes it.
     */
    @DatabaseField(generatedId = true)
    private int id;
    /**
     * No unique index is declared on mac and parentID, so keeping one row per remote rests with
     * the callers.
     */
    @DatabaseField
    private String mac;
    @DatabaseField
    private int parentID;
    @DatabaseField
    private String codeName;
    /**
     * None of these ints is range-checked, so any value a caller sets is written to the database
     * as it is.
     */
    @DatabaseField
    private int switchStatus;
    @DatabaseField
    private int mode;
    @DatabaseField
    private int tem;
    @DatabaseField
    private int windSpeed;
    @DatabaseField
    private int windIrect;
    @DatabaseField
    private int windSweeper;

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

    public String getCodeName() {
        return codeName;
    }

    public void setCodeName(String codeName) {
        this.codeName = codeName;
    }

    public int getSwitchStatus() {
        return switchStatus;
    }

    public void setSwitchStatus(int switchStatus) {
        this.switchStatus = switchStatus;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getTem() {
        return tem;
    }

    public void setTem(int tem) {
        this.tem = tem;
    }

    public int getWindSpeed() {
        return windSpeed;
    }

    public void setWindSpeed(int windSpeed) {
        this.windSpeed = windSpeed;
    }

    public int getWindIrect() {
        return windIrect;
    }

    public void setWindIrect(int windIrect) {
        this.windIrect = windIrect;
    }

    public int getWindSweeper() {
        return windSweeper;
    }

    public void setWindSweeper(int windSweeper) {
        this.windSweeper = windSweeper;
    }
}
