package com.norvidor.remotecontrol.db.dao;

import com.norvidor.remotecontrol.db.data.ManageDevice;
import com.j256.ormlite.dao.BaseDaoImpl;

import java.sql.SQLException;

/**
 * DAO for ManageDevice. The id is the device MAC.
 */
public class ManageDeviceDao extends BaseDaoImpl<ManageDevice, String> {

    public ManageDeviceDao(DatabaseHelper dh) throws SQLException {
        super(dh.getConnectionSource(), ManageDevice.class);
    }
}
