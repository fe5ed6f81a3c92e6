/*
 * Checks that DatabaseHelper creates the full schema and upgrades version 2 and version 3 files.
 * For an upgrade, oldDatabase writes remote.db by hand with only the old tables and an old user
 * version, and the test inserts rows and closes the file. The next DatabaseHelper opened on that
 * file moves the rows into buttontable, which the test reads back through ButtonTableDao. The last
 * test seeds buttontable and irbutton directly and checks that both DAOs' deleteIRButto remove
 * only the given MAC's rows and code files. close() releases whatever helper a test created.
 */
package com.norvidor.remotecontrol.db.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.norvidor.remotecontrol.db.data.ButtonTable;
import com.norvidor.remotecontrol.db.data.IRButton;
import com.norvidor.remotecontrol.db.data.IRDevice;
import com.norvidor.remotecontrol.db.data.NewIRButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    /**
     * Assigned by each test; it stays null when a test fails before creating one, which close()
     * checks.
     */
    private DatabaseHelper helper;

    @After
    public void close() {
        if (helper != null) {
            helper.close();
        }
    }

    @Test
    public void newDatabaseHasAllTables() {
        helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        Cursor cursor = helper.getReadableDatabase()
                .rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null);
        List<String> tables = new ArrayList<String>();
        while (cursor.moveToNext()) {
            tables.add(cursor.getString(0));
        }
        cursor.close();
        // containsAll tolerates extra tables such as android_metadata; on failure the message
        // shows the full list.
        assertTrue(tables.toString(), tables.containsAll(Arrays.asList("lastkey", "managedevice",
                "irdevice", "irbutton", "newirbutton", "buttontable", "actable")));
    }

    /** Version 2: AC buttons get a mode from their index (index 5 becomes the close button), custom ones keytype 10. */
    @Test
    public void versionTwoButtonsMoveIntoButtonTable() throws Exception {
        // A version-2 file holding only irdevice and irbutton.
        SQLiteDatabase db = oldDatabase(2, IRDevice.class, IRButton.class);
        // Remote 0, type 0, is migrated as an AC and remote 1, type 4, as custom, as the checks
        // below show.
        db.execSQL("INSERT INTO irdevice (MAC, deviceId, NAME, TYPE) VALUES (?, ?, ?, ?)", new Object[] {"m1", 0, "AC", 0});
        db.execSQL("INSERT INTO irdevice (MAC, deviceId, NAME, TYPE) VALUES (?, ?, ?, ?)", new Object[] {"m1", 1, "My", 4});
        String insert = "INSERT INTO irbutton (mac, parentID, `INDEX`, KEY_NAM, CODE) VALUES (?, ?, ?, ?, ?)";
        // AC index 4 must come out as a mode button with mode 3.
        db.execSQL(insert, new Object[] {"m1", 0, 4, "heat", "key_0_4"});
        // AC index 5 must become the close button instead.
        db.execSQL(insert, new Object[] {"m1", 0, 5, "off", "key_0_5"});
        db.execSQL(insert, new Object[] {"m1", 1, 3, "fan", "key_1_3"});
        // Closed so DatabaseHelper opens the file itself, finds version 2 and upgrades it.
        db.close();

        helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        ButtonTableDao dao = new ButtonTableDao(helper);
        // Only index 4 is a list button; index 5 has moved to the close query.
        List<ButtonTable> modes = dao.queryACListButton("m1", 0);
        assertEquals(1, modes.size());
        assertEquals("key_0_4", modes.get(0).getCODE());
        assertEquals(3, modes.get(0).getMode());
        List<ButtonTable> close = dao.queryACCloseButton("m1", 0);
        assertEquals(1, close.size());
        // The close button's INDEX is rewritten to Integer.MAX_VALUE, and its mode is 1.
        assertEquals(Integer.MAX_VALUE, close.get(0).getINDEX());
        assertEquals(1, close.get(0).getMode());
        ButtonTable fan = dao.querySingButton("m1", 1, 3);
        assertEquals("fan", fan.getKEY_NAM());
        // A custom remote's button keeps its name and gets keytype 10.
        assertEquals(10, fan.getKeytype());
    }

    @Test
    public void versionThreeButtonsMoveIntoButtonTable() throws Exception {
        // A version-3 file whose newirbutton carries every layout column; each one must survive
        // the copy.
        SQLiteDatabase db = oldDatabase(3, NewIRButton.class);
        db.execSQL("INSERT INTO newirbutton (mac, parentID, `INDEX`, KEY_NAM, CODE, mode, pos_x, pos_y, width, height, keytype, `order`)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[] {"m1", 4, 7, "mute", "key_4_7", 2, 10.5f, 20f, 60f, 80f, 3, 1});
        db.close();

        helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        ButtonTable button = new ButtonTableDao(helper).querySingButton("m1", 4, 7);
        // Joining all fields into one string shows every mismatch in a single failure message; the
        // floats print as 10.5, 20.0, 60.0 and 80.0.
        assertEquals("mute key_4_7 2 10.5 20.0 60.0 80.0 3 1", button.getKEY_NAM() + " " + button.getCODE() + " "
                + button.getMode() + " " + button.getPos_x() + " " + button.getPos_y() + " " + button.getWidth() + " "
                + button.getHeight() + " " + button.getKeytype() + " " + button.getOrder());
    }

    /** Two blasters each have a remote 0: deleting the first one's buttons leaves the other's code file. */
    @Test
    public void deletingOneDevicesButtonsKeepsTheOthersCodeFiles() throws Exception {
        // Both m1 and m2 have a remote 0 in each table; only the index and code file differ.
        helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        for (String table : new String[] {"buttontable", "irbutton"}) {
            // INDEX is backquoted because it is an SQL keyword.
            String insert = "INSERT INTO " + table + " (mac, parentID, `INDEX`, CODE) VALUES (?, ?, ?, ?)";
            helper.getWritableDatabase().execSQL(insert, new Object[] {"m1", 0, 1, "key_0_1"});
            helper.getWritableDatabase().execSQL(insert, new Object[] {"m2", 0, 2, "key_0_2"});
        }
        // deleteIRButto takes the folder path as an argument; here it is the app's files dir.
        File folder = RuntimeEnvironment.getApplication().getFilesDir();
        File mine = new File(folder, "key_0_1");
        File other = new File(folder, "key_0_2");
        assertTrue(mine.createNewFile() && other.createNewFile());
        // Must delete key_0_1 and m1's row while key_0_2 and m2's row stay.
        new ButtonTableDao(helper).deleteIRButto(folder.getPath(), 0, "m1");
        assertEquals("false true 1", mine.exists() + " " + other.exists() + " " + new ButtonTableDao(helper).queryButton("m2", 0).size());
        // Recreated because the first delete removed it, so the IRButtonDao run has a file of its
        // own to delete.
        assertTrue(mine.createNewFile());
        new IRButtonDao(helper).deleteIRButto(folder.getPath(), 0, "m1");
        assertEquals("false true 1", mine.exists() + " " + other.exists() + " " + new IRButtonDao(helper).queryButton("m2", 0).size());
    }

    /** A database file of an older version that holds only the given tables. */
    private SQLiteDatabase oldDatabase(int version, Class<?>... tables) throws Exception {
        // remote.db under the app's database path, the file the new DatabaseHelper is expected to
        // open.
        File file = RuntimeEnvironment.getApplication().getDatabasePath("remote.db");
        // The databases folder may not exist yet, and openOrCreateDatabase needs it.
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        // Wraps the raw database, so ORMLite's TableUtils can create tables from the annotated
        // classes.
        AndroidConnectionSource connectionSource = new AndroidConnectionSource(db);
        for (Class<?> table : tables) {
            TableUtils.createTable(connectionSource, table);
        }
        // Sets the SQLite user version, which SQLiteOpenHelper compares with its own to decide
        // whether to run onUpgrade.
        db.setVersion(version);
        return db;
    }
}
