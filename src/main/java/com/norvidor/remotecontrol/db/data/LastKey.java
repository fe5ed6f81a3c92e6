/*
 * ORMLite row holding one stored button index. Setters exist for mac, irIndex and buttonIndex, but
 * only buttonIndex has a getter.
 */
package com.norvidor.remotecontrol.db.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The last button pressed on one custom remote (mac plus irIndex, the IRDevice's deviceId).
 */
@DatabaseTable
public class LastKey {
    /**
     * The id is generated on insert, and the columns carry no unique constraint, so keeping one
     * row per mac plus irIndex is left to the callers.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String mac;
    @DatabaseField
    private int irIndex;
    @DatabaseField
    private int buttonIndex;

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setIrIndex(int irIndex) {
        this.irIndex = irIndex;
    }

    public int getButtonIndex() {
        return buttonIndex;
    }

    public void setButtonIndex(int buttonIndex) {
        this.buttonIndex = buttonIndex;
    }
}
