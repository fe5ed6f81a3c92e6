/*
 * ORMLite DAO for the IRButton table, whose rows DatabaseHelper copies into ButtonTable when
 * upgrading from database version 2. Rows are found by mac and parentID, and can be narrowed
 * further to one INDEX. deleteIRButto also removes each row's code file from disk, and clearTable
 * empties the table in one transaction.
 */
package com.norvidor.remotecontrol.db.dao;

import com.norvidor.remotecontrol.db.data.IRButton;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class IRButtonDao extends BaseDaoImpl<IRButton , String> {
    public IRButtonDao(DatabaseHelper dh) throws SQLException {
        super (dh.getConnectionSource (), IRButton.class);
    }

    public IRButtonDao(ConnectionSource connectionSource, Class<IRButton> dataClass)
            throws SQLException {
        super(connectionSource, dataClass);
    }

    public List<IRButton> queryButton(String mac , int parentIndex) throws SQLException {
        QueryBuilder<IRButton ,String> qb = queryBuilder();
        Where<IRButton ,String> where = qb.where();
        where.eq("mac",mac);
        where.and();
        where.eq("parentID",parentIndex);
        // Returns every button for the device in no set order, since no orderBy is applied.
        return query(qb.prepare());
    }

    public void deleteIRButto(String code_path , int parentID, String mac) throws SQLException {

        // Rows are selected by mac and parentID, as each delete matches them. Runs without a
        // transaction, and the result of file.delete() is ignored.
        List<IRButton> list=queryButton(mac,parentID);
        for (IRButton irButton : list) {
            DeleteBuilder<IRButton ,String > db = deleteBuilder();
            Where<IRButton,String> where = db.where();
            where.eq("INDEX",irButton.getINDEX());
            where.and();
            where.eq("parentID",parentID);
            where.and();
            where.eq("mac",mac);

            // The file path is code_path, a separator and the row's CODE; for example, "/codes"
            // and "k1" give "/codes/k1". The file is removed before its row.
            File file=new File(code_path+ File.separator+irButton.getCODE());
            file.delete();

            delete(db.prepare());
        }
    }

    public IRButton querySingButton(String mac , int parentIndex , int index ) throws SQLException {
        QueryBuilder<IRButton ,String> qb = queryBuilder();
        Where<IRButton ,String> where = qb.where();
        where.eq("mac",mac);
        where.and();
        where.eq("parentID",parentIndex);
        where.and();
        where.eq("INDEX",index);
        List<IRButton> list=new ArrayList<IRButton>();
        list.addAll(query(qb.prepare()));
        // Results are copied into a new list. Null means no match, and when several rows match
        // only the first is returned.
        return  list.isEmpty()?null:list.get(0);
    }

    public void clearTable() throws SQLException {
        TransactionManager.callInTransaction(connectionSource,
                new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {

                        // All rows are loaded and then deleted one at a time. If any delete
                        // throws, the transaction undoes the earlier deletes.
                        List<IRButton> dl = queryForAll();
                        for (IRButton button : dl) {
                            delete(button);
                        }
                        return null;
                    }
                });
    }
}
