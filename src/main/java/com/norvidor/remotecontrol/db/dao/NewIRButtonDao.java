package com.norvidor.remotecontrol.db.dao;

import com.norvidor.remotecontrol.db.data.NewIRButton;
import com.j256.ormlite.dao.BaseDaoImpl;

import java.sql.SQLException;

/**
 * DAO for the NewIRButton table, which the version-3 migration reads.
 */
public class NewIRButtonDao extends BaseDaoImpl<NewIRButton, Integer> {

    public NewIRButtonDao(DatabaseHelper dh) throws SQLException {
        super(dh.getConnectionSource(), NewIRButton.class);
    }
}
