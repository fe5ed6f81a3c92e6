package com.norvidor.remotecontrol.db.dao;

import com.norvidor.remotecontrol.db.data.LastKey;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

/**
 * DAO for LastKey, one row per custom remote (mac and irIndex).
 */
public class LastKeyDao extends BaseDaoImpl<LastKey, Integer> {

    public LastKeyDao(DatabaseHelper dh) throws SQLException {
        super(dh.getConnectionSource(), LastKey.class);
    }

    /**
     * Returns the remote's row, or null when none of its buttons was pressed yet.
     */
    public LastKey queryByMacAndIr(String mac, int irIndex) throws SQLException {
        QueryBuilder<LastKey, Integer> qb = queryBuilder();
        Where<LastKey, Integer> where = qb.where();
        where.eq("mac", mac);
        where.and();
        where.eq("irIndex", irIndex);
        return queryForFirst(qb.prepare());
    }
}
