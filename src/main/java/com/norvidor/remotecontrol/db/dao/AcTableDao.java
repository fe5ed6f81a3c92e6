/*
 * ORMLite DAO for AcTable rows, which its queries pick out by mac and parentID. insertData writes
 * rows and copies each row's code file from the cache into Settings.CON_CODE inside one
 * transaction. The delete methods remove rows by mac alone, by mac and parentID, or all rows.
 */
package com.norvidor.remotecontrol.db.dao;

import com.norvidor.remotecontrol.common.FileUtils;
import com.norvidor.remotecontrol.common.Settings;
import com.norvidor.remotecontrol.db.data.AcTable;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.io.File;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class AcTableDao extends BaseDaoImpl <AcTable,String> {

    public AcTableDao (DatabaseHelper dh) throws SQLException {
        super (dh.getConnectionSource (),AcTable.class );
    }

    public AcTableDao(ConnectionSource connectionSource, Class<AcTable > dataClass)
            throws SQLException {
        super(connectionSource, dataClass);
    }

    public AcTable queryAcInfo(String mac ,int parentID) throws SQLException {
        QueryBuilder<AcTable ,String > qb = queryBuilder();
        Where<AcTable,String> where = qb.where();
        where.eq("mac",mac);
        where.and();
        where.eq("parentID",parentID);
        // The query runs twice, once for the empty check and again to fetch the row. Null means no
        // match, and when several rows match only the first is returned.
        return  query(qb.prepare()).isEmpty()?null:query(qb.prepare()).get(0);
    }

    public void deleteAcTableItem(String mac , int parentID) throws SQLException {
        DeleteBuilder<AcTable ,String > db = deleteBuilder();
        Where<AcTable,String> where = db.where();
        where.eq("mac",mac);
        where.and();
        where.eq("parentID",parentID);
        delete(db.prepare());
    }

    public void deleteAcByMac (final String mac) throws SQLException {
        // Removes the rows for this mac under every parentID, inside one transaction.
        TransactionManager.callInTransaction(connectionSource,
                new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {

                        DeleteBuilder<AcTable ,String > db = deleteBuilder();
                        Where<AcTable,String> where = db.where();
                        where.eq("mac",mac);
                        delete(db.prepare());

                        return null;
                    }
                });
    }

    public void clearTable() throws SQLException {
        TransactionManager.callInTransaction(connectionSource,
                new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {

                        // Rows are loaded and then deleted one at a time. If any delete throws,
                        // the transaction rolls all of the deletes back.
                        List<AcTable> dl = queryForAll();
                        for (AcTable acTable : dl) {
                            delete(acTable);
                        }
                        return null;
                    }
                });
    }
    
    
    public void insertData(final String path,final List<AcTable> dataList) throws SQLException {
        TransactionManager.callInTransaction(connectionSource,
                new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        for (AcTable acTable : dataList) {

                            // createOrUpdate inserts the row, or updates it when its id already
                            // exists.
                            createOrUpdate(acTable);

                            // The cache path is joined without a separator, so path must carry its
                            // own. For example, path "/ac/" and code name "a" give CACHE_PATH +
                            // "/ac/a", while the destination is CON_CODE + separator + "a". If any
                            // step throws, the row writes roll back, but files already copied stay
                            // in place.
                            File src=new File(Settings.CACHE_PATH+path+acTable.getCodeName());
                            File dest=new File(Settings.CON_CODE+File.separator+acTable.getCodeName());
                            FileUtils.copyFile(src,dest);
                        }
                        return null;
                    }
                });
    }

}
