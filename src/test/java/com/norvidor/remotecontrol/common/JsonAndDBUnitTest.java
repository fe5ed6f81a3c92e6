/*
 * Checks that JsonAndDBUnit exports devices, remotes, buttons, AC rows and their files as JSON
 * into SharedData, that ZipUnit packs that folder, and that unzipping, resetDB and restDeviceList
 * rebuild them on an empty phone with another screen size. One test walks the whole path: fill the
 * tables and files, export, zip, clear the tables and SharedData, unzip into the cache, restore,
 * then check each table and file. The helper is taken once per test instance and released only
 * after JsonAndDBUnit closes its own.
 */
package com.norvidor.remotecontrol.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.table.TableUtils;
import com.norvidor.remotecontrol.RemoteControlApplication;
import com.norvidor.remotecontrol.db.dao.AcTableDao;
import com.norvidor.remotecontrol.db.dao.ButtonTableDao;
import com.norvidor.remotecontrol.db.dao.DatabaseHelper;
import com.norvidor.remotecontrol.db.dao.IRDeviceDao;
import com.norvidor.remotecontrol.db.dao.ManageDeviceDao;
import com.norvidor.remotecontrol.db.data.AcTable;
import com.norvidor.remotecontrol.db.data.ButtonTable;
import com.norvidor.remotecontrol.db.data.IRDevice;
import com.norvidor.remotecontrol.db.data.ManageDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JsonAndDBUnitTest {
    /**
     * MAC of the remote device (type 10000) that owns the remote, the button, the AC row and their
     * code files.
     */
    private static final String BLASTER = "b4430d000001";
    /**
     * These bytes are written as every code file and icon; restored files are compared with them
     * byte for byte.
     */
    private static final byte[] CODE = {0x26, 0x00, 0x1a, (byte) 0xff};

    /**
     * One helper per test instance, taken from OpenHelperManager and returned in release.
     */
    private final DatabaseHelper helper =
            OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class);

    @After
    public void release() {
        // JsonAndDBUnit's helper is closed first, then this test's hold on the shared helper is
        // released.
        JsonAndDBUnit.closeDataBaseHelper();
        OpenHelperManager.releaseHelper();
    }

    @Test
    public void exportedDataIsRestoredFromTheZip() throws Exception {
        saveDevice(BLASTER, 10000);
        saveDevice("b4430d000002", 0);
        // A MAC that steps to the parent folder; the restore must leave this entry out.
        saveDevice("../x", 10000);
        // The button's code file sits in a folder named after the MAC under IR_DATA_PATH, and its
        // file name equals the button's CODE value.
        FileUtils.saveBytesToFile(CODE, Settings.IR_DATA_PATH + File.separator + BLASTER, "key_0_0");
        FileUtils.saveBytesToFile(CODE, Settings.CON_CODE, "ac_1.bin");
        IRDevice tv = new IRDevice();
        tv.setMAC(BLASTER);
        tv.setDeviceId(0);
        tv.setNAME("TV");
        tv.setPICTURE("device_0.png");
        tv.setTYPE(1);
        new IRDeviceDao(helper).create(tv);
        ButtonTable power = new ButtonTable();
        power.setMac(BLASTER);
        power.setParentID(0);
        power.setINDEX(0);
        power.setKEY_NAM("power");
        power.setCODE("key_0_0");
        power.setPos_x(100);
        power.setPos_y(300);
        // These comma lists are stored as text and must come back unchanged.
        power.setCustomIndex("1,2");
        power.setSpaceTime("0.5,1");
        new ButtonTableDao(helper).create(power);
        AcTable ac = new AcTable();
        ac.setMac(BLASTER);
        ac.setParentID(1);
        ac.setCodeName("ac_1.bin");
        ac.setTem(26);
        ac.setMode(2);
        new AcTableDao(helper).create(ac);

        // Exported on a 640x1200 screen.
        Settings.P_WIDTH = 640;
        // The export writes phone_dpi next to the table files, taken while this screen size is
        // set.
        Settings.P_HEIGHT = 1200;
        JsonAndDBUnit unit = new JsonAndDBUnit(RuntimeEnvironment.getApplication());
        // Writes the four table files and phone_dpi into SHARED_PATH; the loop checks that each
        // exists.
        unit.creatAllJsonFile();
        for (String name : new String[] {"device_list", "ir_sub_device_list", "ir_sub_device_keyvalue_list",
                "ir_sub_ac_device_list", "phone_dpi"}) {
            assertTrue(name, new File(Settings.SHARED_PATH, name).isFile());
        }
        String zip = Settings.CACHE_PATH + File.separator + "temp.zip";
        // The whole SharedData folder goes into temp.zip in the cache folder.
        ZipUnit.ZipFolder(Settings.SHARED_PATH, zip);

        // Imported on a phone with a 320x600 screen and no data.
        for (Class<?> table : new Class<?>[] {ManageDevice.class, IRDevice.class, ButtonTable.class, AcTable.class}) {
            // Clearing the tables and deleting SharedData leaves only the zip, so anything found
            // later must have come from it.
            TableUtils.clearTable(helper.getConnectionSource(), table);
        }
        FileUtils.deleteFile(new File(Settings.SHARED_PATH));
        Settings.P_WIDTH = 320;
        // The importing phone's screen size is set before resetDB, which scales the button
        // positions to it.
        Settings.P_HEIGHT = 600;
        // Unzipping into the cache gives CACHE_PATH/SharedData, the folder whose phone_dpi is
        // deleted further down.
        ZipUnit.upZipFile(zip, Settings.CACHE_PATH);
        unit.resetDB();
        // restDeviceList fills the global device list from the restored rows.
        unit.restDeviceList();

        List<ManageDevice> devices = RemoteControlApplication.allDeviceList;
        // Two devices, not three: the ../x entry was dropped.
        assertEquals(2, devices.size());
        ManageDevice blaster = new ManageDeviceDao(helper).queryForId(BLASTER);
        assertEquals("name " + BLASTER, blaster.getDeviceName());
        assertEquals("3132333435363738", blaster.getDevicePassword());
        assertEquals(10000, blaster.getDeviceType());
        assertEquals("00", blaster.getDeviceLock());
        assertTrue(new File(Settings.DEVICE_ICON_PATH, BLASTER + ".png").isFile());
        assertTrue(new File(Settings.DEVICE_ICON_PATH, "b4430d000002.png").isFile());

        List<IRDevice> remotes = new IRDeviceDao(helper).getDeviceByIRMac(BLASTER);
        assertEquals(1, remotes.size());
        assertEquals("TV device_0.png 1", remotes.get(0).getNAME() + " " + remotes.get(0).getPICTURE() + " " + remotes.get(0).getTYPE());

        ButtonTable button = new ButtonTableDao(helper).querySingButton(BLASTER, 0, 0);
        assertEquals("power key_0_0 1,2 0.5,1", button.getKEY_NAM() + " " + button.getCODE() + " "
                + button.getCustomIndex() + " " + button.getSpaceTime());
        // The screen halves both ways: 100 × 320 / 640 = 50 and 300 × 600 / 1200 = 150.
        assertEquals(50f, button.getPos_x(), 0.001f);
        assertEquals(150f, button.getPos_y(), 0.001f);
        // The code file is restored under the MAC's folder with exactly the exported bytes.
        assertArrayEquals(CODE, Files.readAllBytes(new File(Settings.IR_DATA_PATH + File.separator + BLASTER, "key_0_0").toPath()));

        AcTable restoredAc = new AcTableDao(helper).queryAcInfo(BLASTER, 1);
        assertEquals(26, restoredAc.getTem());
        assertEquals(2, restoredAc.getMode());
        assertArrayEquals(CODE, Files.readAllBytes(new File(Settings.CON_CODE, "ac_1.bin").toPath()));

        // The entry whose MAC leaves the IrData folder is skipped: no row, and its icon, SharedData/x.png in
        // the zip, is not copied beside SharedData's folders.
        assertNull(new ManageDeviceDao(helper).queryForId("../x"));
        // x.png must not appear directly in SHARED_PATH.
        assertFalse(new File(Settings.SHARED_PATH, "x.png").exists());

        // A zip without the phone size file still restores its buttons.
        assertTrue(new File(Settings.CACHE_PATH + File.separator + "SharedData", "phone_dpi").delete());
        // Only the button table is cleared, so this resetDB, run after phone_dpi is deleted, must
        // still restore the power button.
        TableUtils.clearTable(helper.getConnectionSource(), ButtonTable.class);
        unit.resetDB();
        assertEquals("power", new ButtonTableDao(helper).querySingButton(BLASTER, 0, 0).getKEY_NAM());
    }

    /**
     * Saves a device row named after its MAC, with a fixed password, lock 00 and an icon file of
     * CODE bytes named MAC + ".png".
     */
    private void saveDevice(String mac, int type) throws Exception {
        ManageDevice device = new ManageDevice();
        device.setDeviceMac(mac);
        device.setDeviceName("name " + mac);
        device.setDevicePassword("3132333435363738");
        device.setDeviceType(type);
        device.setDeviceLock("00");
        device.setDeviceIcon(mac + ".png");
        new ManageDeviceDao(helper).create(device);
        Files.write(new File(Settings.DEVICE_ICON_PATH, mac + ".png").toPath(), CODE);
    }
}
