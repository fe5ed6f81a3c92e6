package com.norvidor.remotecontrol.db.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * One remote (TV, AC, ...) of an infrared blaster. deviceId numbers the remotes of one blaster
 * (MAC) and is the parentID of their buttons; id is the row id that a home-screen shortcut keeps.
 */
@DatabaseTable
public class IRDevice implements Serializable {
    private static final long serialVersionUID = 1L;

    @DatabaseField(generatedId = true)
    private long id;
    @DatabaseField
    private String MAC;
    @DatabaseField
    private int deviceId;
    @DatabaseField
    private String NAME;
    @DatabaseField
    private String PICTURE;
    @DatabaseField
    private int TYPE;

    public long getId() {
        return id;
    }

    public String getMAC() {
        return MAC;
    }

    public void setMAC(String MAC) {
        this.MAC = MAC;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public String getNAME() {
        return NAME;
    }

    public void setNAME(String NAME) {
        this.NAME = NAME;
    }

    public String getPICTURE() {
        return PICTURE;
    }

    public void setPICTURE(String PICTURE) {
        this.PICTURE = PICTURE;
    }

    public int getTYPE() {
        return TYPE;
    }

    public void setTYPE(int TYPE) {
        this.TYPE = TYPE;
    }
}
