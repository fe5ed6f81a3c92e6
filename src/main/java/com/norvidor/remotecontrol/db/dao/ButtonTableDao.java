/*
 * ORMLite DAO for ButtonTable, where each query is scoped to one device by mac and parentID and
 * then narrowed by INDEX, customIndex or CODE. ORMLite joins Where clauses in call order with no
 * precedence, so a chain a, or, b, and, c is built as ((a OR b) AND c). That is why the OR pairs
 * come first in the queries that use them. The two AC queries split a device's buttons by INDEX: 4
 * up to Integer.MAX_VALUE - 1 go to the list, and below 4 or exactly Integer.MAX_VALUE go to the
 * close group.
 */
package com.norvidor.remotecontrol.db.dao;

import com.norvidor.remotecontrol.db.data.ButtonTable;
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

public class ButtonTableDao extends BaseDaoImpl<ButtonTable , String> {
    public ButtonTableDao(DatabaseHelper dh) throws SQLException {
        super (dh.getConnectionSource (), ButtonTable.class);
    }

    public ButtonTableDao(ConnectionSource connectionSource, Class<ButtonTable> dataClass)
            throws SQLException {
        super(connectionSource, dataClass);
    }

    public List<ButtonTable> queryButton(String mac , int parentIndex) throws SQLException {
        QueryBuilder<ButtonTable ,String> qb = queryBuilder();
        Where<ButtonTable ,String> where = qb.where();
        where.eq("mac",mac);
        where.and();
        where.eq("parentID",parentIndex);
        return query(qb.prepare());
    }

    public List<ButtonTable> queryTVNoCustomButton(String mac , int parentIndex) throws SQLException {
        QueryBuilder<ButtonTable ,String> qb = queryBuilder();
        Where<ButtonTable ,String> where = qb.where();
        where.eq("mac",mac);
        where.and();
        where.eq("parentID",parentIndex);
        where.and();
        where.lt("INDEX",14);
        // Only rows with INDEX below 14 are kept, sorted by INDEX ascending.
        qb.orderBy("INDEX",true);
        return query(qb.prepare());
    }

    public List<ButtonTable> querySoundNoCustomButton(String mac , int parentIndex) throws SQLException {
        QueryBuilder<ButtonTable ,String> qb = queryBuilder();
        Where<ButtonTable ,String> where = qb.where();
        where.eq("mac",mac);
        where.and();
        where.eq("parentID",parentIndex);
        where.and();
        where.lt("INDEX",10);
        // Same as the TV query, but the INDEX limit is below 10.
        qb.orderBy("INDEX",true);
        return query(qb.prepare());
    }

    public List<ButtonTable> querySTBNoCustomButton(String mac , int parentIndex) throws SQLException {
        QueryBuilder<ButtonTable ,String> qb = queryBuilder();
        // Built as (customIndex IS NULL OR customIndex = '') AND mac AND parentID AND INDEX < 13,
        // so only buttons with no custom index pass.
        Where<ButtonTable ,String> where = qb.where();
        where.isNull("customIndex");
        where.or();
        where.eq("customIndex","");
        where.and();
        where.eq("mac",mac);
        where.and();
        where.eq("parentID",parentIndex);
        where.and();
        where.lt("INDEX",13);
        qb.orderBy("INDEX",true);
        return query(qb.prepare());
    }

    public List<ButtonTable> queryCSNoCustomButton(String mac , int parentIndex) throws SQLException {
        QueryBuilder<ButtonTable ,String> qb = queryBuilder();
        // Like the STB query but with no INDEX limit, and it also drops rows whose CODE is null or
        // empty.
        Where<ButtonTable ,String> where = qb.where();
        where.isNull("customIndex");
        where.or();
        where.eq("customIndex","");
        where.and();
        where.eq("mac",mac);
        where.and();
        where.eq("parentID",parentIndex);
        where.and();
        where.isNotNull("CODE");
        where.and();
        where.ne("CODE","");
        qb.orderBy("INDEX",true);
        return query(qb.prepare());
    }

    public List<ButtonTable> queryACListButton(String mac , int parentIndex) throws SQLException {
        QueryBuilder<ButtonTable ,String> qb = queryBuilder();
        // between is inclusive, so INDEX 4 and Integer.MAX_VALUE - 1 both match. INDEX 3 and
        // Integer.MAX_VALUE do not, and rows like these are returned by queryACCloseButton.
        Where<ButtonTable ,String> where = qb.where();
        where.eq("mac",mac);
        where.and();
        where.eq("parentID",parentIndex);
        where.and();
        where.between("INDEX",4,Integer.MAX_VALUE-1);
        return query(qb.prepare());
    }

    public List<ButtonTable> queryACCloseButton(String mac , int parentIndex) throws SQLException {
        QueryBuilder<ButtonTable ,String> qb = queryBuilder();
        // Built as (INDEX = Integer.MAX_VALUE OR INDEX < 4) AND mac AND parentID, which covers
        // exactly the INDEX values the list query leaves out for the same device.
        Where<ButtonTable ,String> where = qb.where();
        where.eq("INDEX",Integer.MAX_VALUE);
        where.or();
        where.lt("INDEX",4);
        where.and();
        where.eq("mac",mac);
        where.and();
        where.eq("parentID",parentIndex);
        return query(qb.prepare());
    }

    public void deleteIRButto(String code_path , int parentID , String mac) throws SQLException {

        // Each matching row's code file at code_path/CODE is deleted before its row. There is no
        // transaction, and a failed file.delete() does not stop the row delete.
        List<ButtonTable> list=queryButton(mac,parentID);
        for (ButtonTable irButton : list) {
            DeleteBuilder<ButtonTable ,String > db = deleteBuilder();
            Where<ButtonTable,String> where = db.where();
            where.eq("INDEX",irButton.getINDEX());
            where.and();
            where.eq("parentID",parentID);
            where.and();
            where.eq("mac",mac);

            File file=new File(code_path+File.separator+irButton.getCODE());
            file.delete();

            delete(db.prepare());
        }
    }

    public ButtonTable querySingButton(String mac , int parentIndex , int index ) throws SQLException {
        QueryBuilder<ButtonTable ,String> qb = queryBuilder();
        Where<ButtonTable ,String> where = qb.where();
        where.eq("mac",mac);
        where.and();
        where.eq("parentID",parentIndex);
        where.and();
        where.eq("INDEX",index);
        // Results are copied into a new list. The method returns null when nothing matches,
        // otherwise the first match.
        List<ButtonTable> list=new ArrayList<ButtonTable>();
        list.addAll(query(qb.prepare()));
        return  list.isEmpty()?null:list.get(0);
    }

    public void clearTable() throws SQLException {
        TransactionManager.callInTransaction(connectionSource,
                new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {

                        // Rows are loaded and then deleted one at a time. If any delete throws,
                        // the transaction undoes all of the deletes.
                        List<ButtonTable> dl = queryForAll();
                        for (ButtonTable button : dl) {
                            delete(button);
                        }
                        return null;
                    }
                });
    }
}
