/*
 * Opens the remote.db SQLite database at version 5 through ORMLite and creates its seven tables
 * when they are missing. On upgrade it runs the table creation again. Then, when the old version
 * is exactly 2 or 3, it copies rows from the IRButton or NewIRButton table into ButtonTable.
 * Upgrades from any other version only add the missing tables, and the old tables are kept in
 * every case. Failures are printed and swallowed. Each migrated row is written on its own, so an
 * error partway through the loop leaves the rows written before it in ButtonTable.
 */
package com.norvidor.remotecontrol.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norvidor.remotecontrol.activity.AcStudyActivity;
import com.norvidor.remotecontrol.db.data.AcTable;
import com.norvidor.remotecontrol.db.data.ButtonTable;
import com.norvidor.remotecontrol.db.data.IRButton;
import com.norvidor.remotecontrol.db.data.IRDevice;
import com.norvidor.remotecontrol.db.data.LastKey;
import com.norvidor.remotecontrol.db.data.ManageDevice;
import com.norvidor.remotecontrol.db.data.NewIRButton;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "remote.db";
    private static final int    DATABASE_VERSION = 5;

    public DatabaseHelper (Context context) {
        super (context,DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            // createTableIfNotExists skips tables that already exist, so this method can run again
            // from onUpgrade.
            TableUtils.createTableIfNotExists(connectionSource, LastKey.class);
            TableUtils.createTableIfNotExists(connectionSource, ManageDevice.class);
            TableUtils.createTableIfNotExists(connectionSource, IRDevice.class);
            TableUtils.createTableIfNotExists(connectionSource, IRButton.class);
            TableUtils.createTableIfNotExists(connectionSource, NewIRButton.class);
            TableUtils.createTableIfNotExists(connectionSource, ButtonTable.class);
            TableUtils.createTableIfNotExists(connectionSource, AcTable.class);
        } catch (SQLException e) {
            // A failure is only printed, so onCreate returns normally even when a table was not
            // created.
            e.printStackTrace();
        }
    }

    public void	onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Runs first so that ButtonTable and any newly added tables exist before the migrations
        // write into them.
        onCreate(sqLiteDatabase , connectionSource);
        //数据库版本为２的情况
        if(oldVersion == 2)
        {
            // The version checks are separate equality tests, so an upgrade from version 2 runs
            // only the version 2 migration, not the version 3 one as well.
            moveTwoVersionDataToNewDB();
            Log.e(DatabaseHelper.class.getName(), "更新数据库成功");
        }
        //数据库版本为３的情况
        if(oldVersion == 3)
        {
            moveThreeDataToNewButtonDB();
            Log.e(DatabaseHelper.class.getName(), "更新数据库成功");
        }
  }

    /**
     * 将两版本数据移到新的数据库
     */
    private void moveTwoVersionDataToNewDB() {
        // All IRButton rows are read into memory before any ButtonTable row is written.
        List<IRButton> buttonList = null;
        try {
            IRButtonDao irButtonDao = new IRButtonDao(this);
            buttonList = new ArrayList<IRButton>();
            buttonList.addAll(irButtonDao.queryForAll());
            ButtonTableDao buttonTableDao = new ButtonTableDao(this);
            IRDeviceDao irDeviceDao  = new IRDeviceDao(this);
            for (IRButton irBUtton : buttonList) {
                ButtonTable button = new ButtonTable();
                button.setCODE(irBUtton.getCODE());
                button.setKEY_NAM(irBUtton.getKEY_NAM());
                button.setMac(irBUtton.getMac());
                button.setParentID(irBUtton.getParentID());
                button.setINDEX(irBUtton.getINDEX());
                // The owning device is looked up by mac and parentID. When none is found, the
                // button is copied with only its code, name, mac, parentID and index.
                IRDevice irDevice = irDeviceDao.queryIRDeviceByID(irBUtton.getMac(), irBUtton.getParentID());
                //对空调类型的设置mode
                if(irDevice != null)
                {
                    // For device type 0, the mode comes from the old index, and index 5 moves to
                    // Integer.MAX_VALUE, the value queryACCloseButton matches. For example, index
                    // 5 gets mode HEAT and INDEX Integer.MAX_VALUE, while index 2 keeps INDEX 2
                    // and gets mode AUTO.
                    if(irDevice.getTYPE() == 0)
                    {
                       button.setMode(getACMode(irBUtton.getINDEX()));
                       if(irBUtton.getINDEX() == 5)
                       {
                           button.setINDEX(Integer.MAX_VALUE);
                       }
                    }
                    if(irDevice.getTYPE() == 4)
                    {
                        button.setKeytype(10);
                    }
                }
                buttonTableDao.createOrUpdate(button);
            }
        } catch (SQLException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * 将三版本数据移到新的数据库
     */
    private void moveThreeDataToNewButtonDB() {
        List<NewIRButton> buttonList = null;
        try {
            // Copies every NewIRButton field the loop reads, including layout size, position, key
            // type, order and mode, with no changes by device type.
            NewIRButtonDao irButtonDao = new NewIRButtonDao(this);
            buttonList = new ArrayList<NewIRButton>();
            buttonList.addAll(irButtonDao.queryForAll());
            ButtonTableDao buttonTableDao = new ButtonTableDao(this);
            for (NewIRButton irBUtton : buttonList) {
                ButtonTable button = new ButtonTable();
                button.setCODE(irBUtton.getCODE());
                button.setKEY_NAM(irBUtton.getKEY_NAM());
                button.setMac(irBUtton.getMac());
                button.setParentID(irBUtton.getParentID());
                button.setINDEX(irBUtton.getINDEX());
                button.setWidth(irBUtton.getWidth());
                button.setHeight(irBUtton.getHeight());
                button.setPos_x(irBUtton.getPos_x());
                button.setPos_y(irBUtton.getPos_y());
                button.setKeytype(irBUtton.getKeytype());
                button.setOrder(irBUtton.getOrder());
                button.setMode(irBUtton.getMode());
                buttonTableDao.createOrUpdate(button);
            }
        } catch (SQLException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * 获取空调模式
     */
    private int getACMode(int index) {
        // Maps old indexes 0 to 5 to AcStudyActivity.AcType values. Both 0 and 5 give HEAT, and
        // any other index, for example 9 or -1, falls back to AUTO.
        int ret = 0;
        switch (index) {
            case 0:
               ret = AcStudyActivity.AcType.HEAT;
                break;
            case 1:
                ret = AcStudyActivity.AcType.COOL;
                break;
            case 2:
                ret = AcStudyActivity.AcType.AUTO;
                break;
            case 3:
                ret = AcStudyActivity.AcType.AIR;
                break;
            case 4:
                ret = AcStudyActivity.AcType.AF;
                break;
            case 5:
                ret = AcStudyActivity.AcType.HEAT;
                break;
            default:
                ret = AcStudyActivity.AcType.AUTO;
                break;
        }
        return ret;
    }
}
