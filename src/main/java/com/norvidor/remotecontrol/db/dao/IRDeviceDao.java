package com.norvidor.remotecontrol.db.dao;

import com.norvidor.remotecontrol.db.data.IRDevice;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * DAO for IRDevice. A remote is addressed by its blaster's MAC and its deviceId.
 */
public class IRDeviceDao extends BaseDaoImpl<IRDevice, Long> {

    /** The TYPE of a satellite (dish) remote. */
    private static final int TYPE_DISH = 5;

    public IRDeviceDao(DatabaseHelper dh) throws SQLException {
        super(dh.getConnectionSource(), IRDevice.class);
    }

    /**
     * The remotes of one blaster, by ascending deviceId, so the last one has the highest id.
     */
    public List<IRDevice> getDeviceByIRMac(String mac) throws SQLException {
        QueryBuilder<IRDevice, Long> qb = queryBuilder();
        qb.where().eq("MAC", mac);
        qb.orderBy("deviceId", true);
        return query(qb.prepare());
    }

    /**
     * Like getDeviceByIRMac, without the satellite remotes.
     */
    public List<IRDevice> getDeviceByIRMacNoDish(String mac) throws SQLException {
        QueryBuilder<IRDevice, Long> qb = queryBuilder();
        Where<IRDevice, Long> where = qb.where();
        where.eq("MAC", mac);
        where.and();
        where.ne("TYPE", TYPE_DISH);
        qb.orderBy("deviceId", true);
        return query(qb.prepare());
    }

    /**
     * The remote with this row id, if it still belongs to this MAC.
     */
    public List<IRDevice> queryIRDevice(String mac, long id) throws SQLException {
        QueryBuilder<IRDevice, Long> qb = queryBuilder();
        Where<IRDevice, Long> where = qb.where();
        where.eq("MAC", mac);
        where.and();
        where.eq("id", id);
        return query(qb.prepare());
    }

    /**
     * Returns the remote with this deviceId, or null.
     */
    public IRDevice queryIRDeviceByID(String mac, int deviceId) throws SQLException {
        QueryBuilder<IRDevice, Long> qb = queryBuilder();
        Where<IRDevice, Long> where = qb.where();
        where.eq("MAC", mac);
        where.and();
        where.eq("deviceId", deviceId);
        return queryForFirst(qb.prepare());
    }

    public void deleteIR(String mac, int deviceId) throws SQLException {
        DeleteBuilder<IRDevice, Long> db = deleteBuilder();
        Where<IRDevice, Long> where = db.where();
        where.eq("MAC", mac);
        where.and();
        where.eq("deviceId", deviceId);
        delete(db.prepare());
    }

    /**
     * Deletes every remote of this blaster.
     */
    public void deleteDeviceByIRMac(String mac) throws SQLException {
        DeleteBuilder<IRDevice, Long> db = deleteBuilder();
        db.where().eq("MAC", mac);
        delete(db.prepare());
    }

    /**
     * Saves every remote of the list in one transaction.
     */
    public void intesrtData(final List<IRDevice> dataList) throws SQLException {
        TransactionManager.callInTransaction(connectionSource,
                new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        for (IRDevice irDevice : dataList) {
                            createOrUpdate(irDevice);
                        }
                        return null;
                    }
                });
    }
}
