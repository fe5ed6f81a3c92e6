/*
 * ORMLite maps this class onto a table named after it and fills the private fields by reflection,
 * so it offers getters only and no setters.
 */
package com.norvidor.remotecontrol.db.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A button row of the version-2 database, read only to move it into ButtonTable.
 */
@DatabaseTable
public class IRButton {
    /**
     * The database assigns id on insert; nothing reads it back here.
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
}
