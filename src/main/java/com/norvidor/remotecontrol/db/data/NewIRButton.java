/*
 * ORMLite mapping of a button row. It carries IRButton's mac, parentID, INDEX, KEY_NAM and CODE
 * columns, plus mode, a float position and size, a key type and an order. Fields are filled by
 * reflection and exposed through getters only.
 */
package com.norvidor.remotecontrol.db.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A button row of the version-3 database, read only to move it into ButtonTable.
 */
@DatabaseTable
public class NewIRButton {
    /**
     * The database assigns id on insert. It has no getter, so only the other columns are carried
     * over.
     */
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
    /**
     * pos_x, pos_y, width and height are read as float columns exactly as stored, with no unit
     * conversion here.
     */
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

    public String getMac() {
        return mac;
    }

    public int getParentID() {
        return parentID;
    }

    public int getINDEX() {
        return INDEX;
    }

    public String getKEY_NAM() {
        return KEY_NAM;
    }

    public String getCODE() {
        return CODE;
    }

    public int getMode() {
        return mode;
    }

    public float getPos_x() {
        return pos_x;
    }

    public float getPos_y() {
        return pos_y;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public int getKeytype() {
        return keytype;
    }

    public int getOrder() {
        return order;
    }
}
