package com.norvidor.remotecontrol.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.norvidor.remotecontrol.R;
import com.norvidor.remotecontrol.RemoteControlApplication;
import com.norvidor.remotecontrol.activity.AddIRDeviceActicity;
import com.norvidor.remotecontrol.common.FileUtils;
import com.norvidor.remotecontrol.common.Settings;
import com.norvidor.remotecontrol.common.SharedPreferencesUnit;
import com.norvidor.remotecontrol.communication.LoginAccesser;
import com.norvidor.remotecontrol.db.dao.AcTableDao;
import com.norvidor.remotecontrol.db.dao.ButtonTableDao;
import com.norvidor.remotecontrol.db.dao.DatabaseHelper;
import com.norvidor.remotecontrol.db.dao.IRDeviceDao;
import com.norvidor.remotecontrol.db.dao.ManageDeviceDao;
import com.norvidor.remotecontrol.db.data.AcTable;
import com.norvidor.remotecontrol.db.data.ButtonTable;
import com.norvidor.remotecontrol.db.data.IRDevice;
import com.norvidor.remotecontrol.db.data.ManageDevice;
import com.norvidor.remotecontrol.udpcommunication.ParseDataUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import standin.DeviceStandin;

/** The remote screen, its pages and side menu, adding a remote and the shortcut, on the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RemoteScreenTest {
    private static final String BLASTER = "b4430d000002";

    private DeviceStandin device;
    private RemoteControlApplication app;
    private DatabaseHelper helper;
    private ManageDevice blaster;

    @Before
    public void setUp() throws Exception {
        Settings.BROADCAST_ADDRESS = "127.0.0.2";
        app = (RemoteControlApplication) RuntimeEnvironment.getApplication();
        device = new DeviceStandin("127.0.0.2", 80);
        device.add(BLASTER, DeviceStandin.BLASTER, "11223344", "Living", false);
        device.start();
        helper = OpenHelperManager.getHelper(app, DatabaseHelper.class);
        blaster = new ManageDevice();
        blaster.setDeviceMac(BLASTER);
        blaster.setDeviceName("Living");
        blaster.setDeviceType(DeviceStandin.BLASTER);
        blaster.setDevicePassword("11223344");
        blaster.setDeviceLock("00");
        blaster.setLocalIp("127.0.0.2");
        blaster.setLocal(true);
        new ManageDeviceDao(helper).createOrUpdate(blaster);
        // Logged in as the remote list and the shortcut screen log in.
        final String[] reply = new String[1];
        new LoginAccesser(Robolectric.buildActivity(Activity.class).setup().get()).remoteLogin(blaster, false,
                new LoginAccesser.LoginReturn() {
                    public void LoginSuccess(String result) {
                        reply[0] = result;
                    }

                    public void LoginTimeOut() {
                    }

                    public void LoginFail(String result) {
                    }
                });
        await(() -> reply[0] != null);
        blaster.setMagic(ParseDataUnit.getRemoteLoginResult(reply[0])[0]);
        blaster.setTem(ParseDataUnit.getRemoteLoginResult(reply[0])[1]);
        app.setControlDevice(blaster);
    }

    @After
    public void tearDown() {
        device.close();
        OpenHelperManager.releaseHelper();
    }

    @Test
    public void remoteScreenPagesStudyButtonAndSideMenu() throws Exception {
        remote(0, 1, "TV");
        remote(1, 5, "Dish");
        remote(2, 4, "Lights");
        learned(0, 0, "2600aa00");
        SharedPreferencesUnit.putNewPosition(BLASTER, 1);
        IrContentActivity screen = Robolectric.buildActivity(IrContentActivity.class).setup().get();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.ir_content);
        assertEquals(3, pager.getAdapter().getCount());
        // The page remembered for this device, without a study button on the satellite page.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.GONE, screen.mInstudyButton.getVisibility());

        ListView menu = (ListView) screen.findViewById(R.id.menu_list);
        assertEquals("Lights", ((TextView) menu.getAdapter().getView(2, null, menu).findViewById(R.id.row_title)).getText());
        menu.performItemClick(null, 0, 0);
        idle();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(0, SharedPreferencesUnit.getPosition(BLASTER));
        assertEquals(View.VISIBLE, screen.mInstudyButton.getVisibility());

        // In study state the TV page learns its learned button again; a page change leaves study state.
        screen.mInstudyButton.performClick();
        assertTrue((Boolean) screen.mInstudyButton.getTag());
        page(pager, 0).findViewById(R.id.btn_open).performClick();
        device.putCode(BLASTER, "2600bb00");
        await(() -> "2600bb00".equals(FileUtils.getCodeByFilePath(new File(irFolder(), "key_0_0").getPath())));
        assertTrue(device.received(BLASTER).isEmpty());
        pager.setCurrentItem(2);
        assertFalse((Boolean) screen.mInstudyButton.getTag());

        screen.findViewById(R.id.add_ir_layout).performClick();
        assertEquals(AddIRDeviceActicity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // The shortcut is for the row last opened from the menu.
        menu.performItemClick(null, 0, 0);
        screen.findViewById(R.id.create_desktop_layout).performClick();
        Intent install = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        assertEquals("TV", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent shortcut = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(BLASTER, shortcut.getStringExtra("INTENT_MAC"));
        assertEquals(1, shortcut.getIntExtra("INTENT_TYPE", -1));

        // Deleting the TV remote takes its picture, code files and rows, then reopens the screen.
        menu.getOnItemLongClickListener().onItemLongClick(menu, null, 0, 0);
        choose(0);
        await(() -> shadowOf(screen).getNextStartedActivity() != null);
        assertTrue(screen.isFinishing());
        IRDeviceDao remotes = new IRDeviceDao(helper);
        assertEquals(2, remotes.getDeviceByIRMac(BLASTER).size());
        assertNull(remotes.queryIRDeviceByID(BLASTER, 0));
        assertTrue(new ButtonTableDao(helper).queryButton(BLASTER, 0).isEmpty());
        assertFalse(new File(irFolder(), "key_0_0").exists());
        assertFalse(new File(irFolder(), "device_0.png").exists());
    }

    private static View page(ViewPager pager, int i) {
        return ((IrContentActivity.TabsAdapter) pager.getAdapter()).getItem(i).getView();
    }

    /** Stores a remote with its picture, as the add screen does. */
    private IRDevice remote(int id, int type, String name) throws Exception {
        IRDevice remote = new IRDevice();
        remote.setMAC(BLASTER);
        remote.setDeviceId(id);
        remote.setTYPE(type);
        remote.setNAME(name);
        remote.setPICTURE("device_" + id + ".png");
        new IRDeviceDao(helper).createOrUpdate(remote);
        irFolder().mkdirs();
        FileUtils.saveBitmapToFile(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888),
                new File(irFolder(), remote.getPICTURE()).getPath());
        return remote;
    }

    /** A button of a remote with its learned code, as the pages save one. */
    private ButtonTable learned(int remoteId, int index, String code) throws Exception {
        ButtonTable button = new ButtonTable();
        button.setMac(BLASTER);
        button.setParentID(remoteId);
        button.setINDEX(index);
        button.setCODE("key_" + remoteId + "_" + index);
        FileUtils.saveBytesToFile(FileUtils.stringToByte(code), irFolder().getPath(), button.getCODE());
        new ButtonTableDao(helper).createOrUpdate(button);
        return button;
    }

    /** Taps item i of the choice sheet on screen (its first row is the title). */
    private static void choose(int i) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((ViewGroup) sheet.findViewById(R.id.content_list)).getChildAt(i + 1).performClick();
    }

    private static File irFolder() {
        return new File(Settings.IR_DATA_PATH, BLASTER);
    }

    private static void idle() {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper (the tasks' callbacks) until done, for at most 15 s. */
    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
