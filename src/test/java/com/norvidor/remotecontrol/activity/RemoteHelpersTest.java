/*
 * Tests the remote-page helper jobs against a DeviceStandin playing a blaster, and an
 * IrCodeServerStandin serving AC code files. The jobs covered are drag editing of custom layouts,
 * learning and sending group buttons, saving AC study results, matching learned AC codes, and the
 * fixed-AC page turning its state into codes through BLIrdaConLib. setUp starts the device, resets
 * the ORMLite helper and makes a local ManageDevice the app's control device. Tests seed IRDevice,
 * ButtonTable and AcTable rows through the DAOs before opening screens. They then read the rows
 * back, or compare the hex codes the device received. idle runs the main looper once, and await
 * repeats that until a condition holds or 15 s pass.
 */
package com.norvidor.remotecontrol.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ListView;

import com.norvidor.remotecontrol.R;
import com.norvidor.remotecontrol.RemoteControlApplication;
import com.norvidor.remotecontrol.common.DishUnit;
import com.norvidor.remotecontrol.common.GetAcTypeUnit;
import com.norvidor.remotecontrol.common.Settings;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.norvidor.remotecontrol.db.dao.ButtonTableDao;
import com.norvidor.remotecontrol.db.dao.DatabaseHelper;
import com.norvidor.remotecontrol.db.dao.IRDeviceDao;
import com.norvidor.remotecontrol.db.data.ButtonTable;
import com.norvidor.remotecontrol.db.data.IRDevice;
import com.norvidor.remotecontrol.db.data.ManageDevice;
import com.norvidor.remotecontrol.db.dao.AcTableDao;
import com.norvidor.remotecontrol.db.data.AcTable;
import com.norvidor.remotecontrol.fragment.BaseFragment;
import com.norvidor.remotecontrol.fragment.CustomFragment;
import com.norvidor.remotecontrol.fragment.FixAcFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import cn.com.broadlink.blirdaconlib.BLIrdaConLib;
import cn.com.broadlink.blirdaconlib.BLIrdaConMatchClass;
import cn.com.broadlink.blirdaconlib.BLIrdaConState;
import standin.DeviceStandin;
import standin.IrCodeServerStandin;

/**
 * The remote-page helper jobs and the fixed AC's state to code, against the device stand-in and
 * the code server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteHelpersTest {
    /**
     * One MAC shared by the device, the ManageDevice and every seeded row, so queries by MAC find
     * them all.
     */
    static final String BLASTER = "b4430d000002";

    private DeviceStandin device;
    private RemoteControlApplication app;
    private ManageDevice blaster;
    private ButtonTableDao buttons;

    @Before
    public void setUp() throws Exception {
        device = new DeviceStandin("127.0.0.2", 80);
        device.add(BLASTER, DeviceStandin.BLASTER, "11223344", "Living", false);
        device.start();
        app = (RemoteControlApplication) RuntimeEnvironment.getApplication();
        OpenHelperManager.setHelper(null); // the database of this test's application
        blaster = new ManageDevice();
        blaster.setDeviceMac(BLASTER);
        blaster.setDeviceType(DeviceStandin.BLASTER);
        blaster.setDevicePassword("11223344");
        blaster.setLocalIp("127.0.0.2");
        blaster.setLocal(true);
        // Marked local, with the device's own address, so the screens send straight to the
        // DeviceStandin.
        app.setControlDevice(blaster);
        buttons = new ButtonTableDao(helper());
    }

    @After
    public void tearDown() {
        device.close();
        // Cleared again so the next test does not reuse this database.
        OpenHelperManager.setHelper(null);
    }

    @Test
    public void customLayoutEditingStoresMovesAndDeletesButtons() throws Exception {
        // Remote id 3 with type 4; rows below are queried by this id.
        IRDevice custom = remote(3, 4);
        ActivityController<AddCustomButtonActicity> controller = Robolectric.buildActivity(
                AddCustomButtonActicity.class, new Intent(app, AddCustomButtonActicity.class)
                        .putExtra("INTENT_DEVICE", custom)).setup();
        AddCustomButtonActicity edit = controller.get();
        idle();
        // Window focus is given after idling, before the test reads any view positions.
        controller.windowFocusChanged(true);
        edit.findViewById(R.id.add_btn).performClick();
        idle();
        ViewGroup grid = (ViewGroup) edit.findViewById(R.id.grid_1);
        int[] item = centre(grid.getChildAt(2));
        int[] body = centre(edit.findViewById(R.id.body_layout));
        // The drag offset is the body centre minus the grid item's centre. Dropping grid item 2
        // there stores one row with keytype 2.
        drag(edit, item, body[0] - item[0], body[1] - item[1]);

        List<ButtonTable> rows = buttons.queryButton(BLASTER, 3);
        assertEquals(1, rows.size());
        assertEquals(2, rows.get(0).getKeytype());
        ViewGroup layout = (ViewGroup) edit.findViewById(R.id.body_layout);
        float x = rows.get(0).getPos_x();
        float y = rows.get(0).getPos_y();

        // A move of 30, 40 shifts the stored position by the same amount. The 0.5 tolerance allows
        // for float positions taken from integer touch points.
        drag(edit, centre(layout.getChildAt(0)), 30, 40);
        ButtonTable moved = buttons.queryButton(BLASTER, 3).get(0);
        assertEquals(x + 30, moved.getPos_x(), 0.5);
        assertEquals(y + 40, moved.getPos_y(), 0.5);

        // Dragging far outside the layout deletes both the stored row and its view.
        drag(edit, centre(layout.getChildAt(0)), 2000, -2000);
        assertTrue(buttons.queryButton(BLASTER, 3).isEmpty());
        assertEquals(0, layout.getChildCount());
    }

    @Test
    public void movingAButtonKeepsItsLearnedLabel() throws Exception {
        IRDevice custom = remote(3, 4);
        // Seeded at 10, 10 with the label Movie. A drag of 30, 40 gives pos_x 10 + 30 = 40, and
        // the label must survive the update.
        ButtonTable movie = button(3, 10, 11);
        movie.setKEY_NAM("Movie");
        movie.setPos_x(10);
        movie.setPos_y(10);
        buttons.createOrUpdate(movie);
        ActivityController<AddCustomButtonActicity> controller = Robolectric.buildActivity(
                AddCustomButtonActicity.class, new Intent(app, AddCustomButtonActicity.class)
                        .putExtra("INTENT_DEVICE", custom)).setup();
        idle();
        controller.windowFocusChanged(true);
        ViewGroup layout = (ViewGroup) controller.get().findViewById(R.id.body_layout);
        drag(controller.get(), centre(layout.getChildAt(0)), 30, 40);
        ButtonTable moved = buttons.queryButton(BLASTER, 3).get(0);
        assertEquals(40, moved.getPos_x(), 0.5);
        assertEquals("Movie", moved.getKEY_NAM());
    }

    @Test
    public void groupButtonSavesLearnedAndPickedCodesAndTheCustomPageSendsThemInOrder() throws Exception {
        // Remote 1's button at index 0 supplies the code to be picked later. Its code file name
        // follows key_<remote>_<index>.
        remote(1, 1);
        IRDevice custom = remote(3, 4);
        ButtonTable power = button(1, 0, 0);
        power.setCODE("key_1_0");
        buttons.createOrUpdate(power);
        // These bytes render as "2600010011", the second code expected at the device.
        Files.write(new File(irFolder(), "key_1_0").toPath(), new byte[] {0x26, 0x00, 0x01, 0x00, 0x11});
        // Group button at index 0, with keytype 11, on custom remote 3.
        ButtonTable group = button(3, 0, 11);
        buttons.createOrUpdate(group);

        GroupButtonStudyActivity study = Robolectric.buildActivity(GroupButtonStudyActivity.class,
                new Intent(app, GroupButtonStudyActivity.class).putExtra("INTENT_DEVICE", custom)
                        .putExtra("INTENT_BUTTON", group).putExtra("INTENT_POSITION", 0)
                        .putExtra("INTENT_NAME", "Movie")).setup().get();
        // Slot 1 takes choice row 0, which learns. The device then hands back "2600aa01", and the
        // test waits for the learning dialog to close.
        study.findViewById(R.id.buttton_1).performClick();
        choose(0);
        device.putCode(BLASTER, "2600aa01");
        await(() -> !ShadowDialog.getLatestDialog().isShowing());

        // Slot 2 takes choice row 1, which starts SelectIrButtonActivity for a result. The test
        // builds that screen from the same intent, taps its first row, and passes the result back
        // to the study screen.
        study.findViewById(R.id.buttton_2).performClick();
        choose(1);
        Intent pick = shadowOf(study).getNextStartedActivityForResult().intent;
        SelectIrButtonActivity select = Robolectric.buildActivity(SelectIrButtonActivity.class, pick).setup().get();
        idle();
        ListView list = (ListView) select.findViewById(R.id.sub_listview);
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(study).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());

        study.findViewById(R.id.interval_time_1).performClick();
        choose(0);
        study.findViewById(R.id.btn_save).performClick();
        assertTrue(study.isFinishing());
        // The saved row keeps the name and the code file key_3_0, and lists its slots and
        // intervals as comma-separated strings.
        ButtonTable saved = buttons.querySingButton(BLASTER, 3, 0);
        assertEquals("Movie", saved.getKEY_NAM());
        assertEquals("key_3_0", saved.getCODE());
        assertEquals("0,1", saved.getCustomIndex());
        assertEquals("0,0.5", saved.getSpaceTime());

        // Tapping the group button on the custom page sends the learned code first, then the
        // picked file's bytes, as hex.
        View page = host(new CustomFragment(), custom);
        ((ViewGroup) page.findViewById(R.id.custon_layout)).getChildAt(0).performClick();
        await(() -> device.received(BLASTER).size() == 2);
        assertEquals(Arrays.asList("2600aa01", "2600010011"), device.received(BLASTER));
    }

    @Test
    public void acStudySavesTheLearnedCodeWithModeAndTemperature() throws Exception {
        // AC remote 0; position 5 becomes code file key_0_5. The hex "2600beef" is stored as the
        // bytes 26 00 be ef.
        IRDevice ac = remote(0, 0);
        AcStudyActivity study = Robolectric.buildActivity(AcStudyActivity.class,
                new Intent(app, AcStudyActivity.class).putExtra("INTENT_DEVICE", ac).putExtra("INTENT_POSITION", 5)
                        .putExtra("INTENT_CODE", "2600beef")).setup().get();
        study.findViewById(R.id.cool).performClick();
        ((Gallery) study.findViewById(R.id.gallery)).setSelection(10);
        // With gallery index 10 selected, the saved label is 26°C.
        study.findViewById(R.id.body).findViewById(R.id.btn_save).performClick();

        ButtonTable saved = buttons.querySingButton(BLASTER, 0, 5);
        assertEquals(AcStudyActivity.AcType.COOL, saved.getMode());
        assertEquals("26\u00b0C", saved.getKEY_NAM());
        assertEquals("key_0_5", saved.getCODE());
        assertArrayEquals(new byte[] {0x26, 0x00, (byte) 0xbe, (byte) 0xef},
                Files.readAllBytes(new File(irFolder(), "key_0_5").toPath()));
        // The saved ButtonTable is returned to the caller in the result intent.
        assertEquals(Activity.RESULT_OK, shadowOf(study).getResultCode());
        assertEquals("key_0_5", ((ButtonTable) shadowOf(study).getResultIntent()
                .getSerializableExtra("INTENT_DEVICE")).getCODE());
    }

    @Test
    public void acMatchingFindsTheCodeFilesOrSaysNoAcOrNoAnswer() throws Exception {
        // A plain Activity is enough as GetAcTypeUnit's context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IrCodeServerStandin server = new IrCodeServerStandin();
        try {
            File file = new File(Settings.CACHE_PATH, "Cool_1");
            // Cool_1 is taken from the server's files and written to the cache, so the library can
            // render a known code for status 1 at 24 degrees.
            Files.write(file.toPath(), server.files.get("Cool_1").getBytes("UTF-8"));
            BLIrdaConState state = new BLIrdaConState();
            state.status = 1;
            state.temperature = 24;
            byte[] code = new BLIrdaConLib().irda_low_data_output(file.getPath(), 0, 38, state);

            // That rendered code, sent back as if learned, matches two candidates. Their download
            // URLs point at the code server.
            BLIrdaConMatchClass match = (BLIrdaConMatchClass) match(activity, hex(code));
            assertEquals(2, match.count);
            assertEquals(Arrays.asList("Cool_1", "Cool_2"), Arrays.asList(match.name));
            assertEquals("http://ircode-server.example:8081/code/Cool_2", match.url[1]);

            DishUnit.init();
            // This DishUnit code gets the no-AC error code instead of a match.
            assertEquals(GetAcTypeUnit.GET_FIAL_NO_AC, match(activity, DishUnit.getSendCond(9)));
        } finally {
            server.close();
        }
        // Runs after the server is closed in finally, so the match gets no answer and reports
        // GET_NONE.
        assertEquals(GetAcTypeUnit.GET_NONE, match(activity, "2600aa01"));
    }

    @Test
    public void fixedAcSendsTheCodeOfItsStateAndKeepsIt() throws Exception {
        File file = new File(Settings.CON_CODE, "Cool_9");
        Files.write(file.toPath(), ("name=Cool_9\nstatus=0,1\nmode=0,1,2,3,4\nwindspeed=0,1,2,3\ntemperature=16,30\n"
                + "lead=9000,4500\none=560,1690\nzero=560,560\nend=560,20000\nid=1011\n").getBytes("UTF-8"));
        // Row for remote 6 at 26 degrees, mode 1, wind 2, the same mode and wind that code()
        // fixes.
        AcTable table = new AcTable();
        table.setMac(BLASTER);
        table.setParentID(6);
        table.setCodeName("Cool_9");
        table.setTem(26);
        table.setMode(1);
        table.setWindSpeed(2);
        AcTableDao tables = new AcTableDao(helper());
        tables.createOrUpdate(table);
        FixAcFragment page = new FixAcFragment();
        View view = host(page, remote(6, 6));
        // Lets the page's delayed main-thread work run before any button is tapped.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        // btn_close sends key 0 with status 1 at 26 degrees, and the stored switch status becomes
        // 1.
        view.findViewById(R.id.btn_close).performClick();
        await(() -> device.received(BLASTER).size() == 1);
        assertEquals(code(file, 0, 1, 26), device.received(BLASTER).get(0));
        await(() -> tables.queryAcInfo(BLASTER, 6).getSwitchStatus() == 1);

        // Raising the temperature sends key 2 at 26 + 1 = 27 degrees and stores 27.
        view.findViewById(R.id.btn_ac_tem_add).performClick();
        idle();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        await(() -> device.received(BLASTER).size() == 2);
        assertEquals(code(file, 2, 1, 27), device.received(BLASTER).get(1));
        await(() -> tables.queryAcInfo(BLASTER, 6).getTem() == 27);

        // With no stored row, or a row whose code file is gone, a button only says that the code is missing.
        AcTable gone = new AcTable();
        gone.setMac(BLASTER);
        gone.setParentID(8);
        gone.setCodeName("Gone");
        tables.createOrUpdate(gone);
        // Remote 7 has no AcTable row, and remote 8's row names a file that does not exist. Both
        // buttons only show err_no_code.
        for (int id : new int[] {7, 8}) {
            View missing = host(new FixAcFragment(), remote(id, 6));
            for (int button : new int[] {R.id.btn_close, R.id.btn_no_close}) {
                ShadowToast.reset();
                missing.findViewById(button).performClick();
                assertEquals(app.getString(R.string.err_no_code), ShadowToast.getTextOfLatestToast());
            }
        }

        // A mode picked just before the screen goes is not sent.
        ((Gallery) view.findViewById(R.id.ac_mode_gallery)).setSelection(3);
        // Runs the selection's immediate work. Removing the fragment and then idling 2 s must add
        // no third code.
        idle();
        FragmentManager pages = page.getFragmentManager();
        pages.beginTransaction().remove(page).commit();
        pages.executePendingTransactions();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(2, device.received(BLASTER).size());
    }

    /** The code the library gives for a key in that state, mode 1 and wind 2 as the table has them. */
    private static String code(File file, int key, int status, int tem) {
        // Builds the expected code the same way the page should: through BLIrdaConLib on the same
        // file, with the same state.
        BLIrdaConState state = new BLIrdaConState();
        state.status = status;
        state.temperature = tem;
        state.mode = 1;
        state.wind_speed = 2;
        return hex(new BLIrdaConLib().irda_low_data_output(file.getPath(), key, 38, state));
    }

    private Object match(Activity activity, String learned) throws Exception {
        final Object[] got = new Object[1];
        // Either callback fills the one slot: a BLIrdaConMatchClass on success, or an Integer
        // error code on failure.
        new GetAcTypeUnit(activity, blaster).intoStudyCode(new GetAcTypeUnit.CheckCodeListener() {
            public void success(BLIrdaConMatchClass matchClass) {
                got[0] = matchClass;
            }

            public void fail(int errorCode) {
                got[0] = errorCode;
            }
        });
        // The learned code is handed to the device only after study has started, which is what it
        // answers.
        device.putCode(BLASTER, learned);
        await(() -> got[0] != null);
        return got[0];
    }

    /** Shows a remote page for that remote in a plain fragment screen. */
    private static View host(BaseFragment page, IRDevice remote) {
        // A bare FragmentActivity hosts the page; the remote reaches it through the INTENT_DEVICE
        // argument.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putSerializable("INTENT_DEVICE", remote);
        page.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
        // Runs the transaction now, and idle then lets the page finish, so getView is not null on
        // return.
        host.getSupportFragmentManager().executePendingTransactions();
        idle();
        return page.getView();
    }

    private IRDevice remote(int id, int type) throws Exception {
        IRDevice remote = new IRDevice();
        remote.setMAC(BLASTER);
        remote.setDeviceId(id);
        remote.setTYPE(type);
        remote.setNAME("remote " + id);
        remote.setPICTURE("device_" + id + ".png");
        // createOrUpdate replaces any row with the same id. The name and picture are derived from
        // the id, for example "remote 3" and "device_3.png".
        new IRDeviceDao(helper()).createOrUpdate(remote);
        return remote;
    }

    private DatabaseHelper helper() {
        // Gets the helper for this test's application; setUp cleared the old one first.
        return OpenHelperManager.getHelper(app, DatabaseHelper.class);
    }

    private static ButtonTable button(int remote, int index, int keytype) {
        // Not stored here: callers set more fields, then save the row themselves.
        ButtonTable button = new ButtonTable();
        button.setMac(BLASTER);
        button.setParentID(remote);
        button.setINDEX(index);
        button.setKeytype(keytype);
        return button;
    }

    private static File irFolder() {
        // mkdirs makes sure Files.write into the folder can succeed.
        File folder = new File(Settings.IR_DATA_PATH, BLASTER);
        folder.mkdirs();
        return folder;
    }

    /** Taps row i of the choice sheet on screen (row 0 is its title). */
    private static void choose(int i) {
        // Uses the latest dialog, so it must run right after the tap that opened the sheet.
        ViewGroup rows = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.content_list);
        rows.getChildAt(i + 1).performClick();
    }

    private static int[] centre(View view) {
        // Screen centre: a 60 by 40 view placed at 100, 200 gives 130, 220.
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new int[] {at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2};
    }

    /** A finger put down at from, moved by dx, dy in steps, and lifted, through the window. */
    private static void drag(Activity activity, int[] from, int dx, int dy) {
        // Events go to the decor view so they are routed like a real touch, with the looper idled
        // after each one. Moves are in quarter steps by integer division: dx 30 gives 7, 15, 22,
        // then 30.
        View window = activity.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
        idle();
        for (int step = 1; step <= 4; step++) {
            window.dispatchTouchEvent(MotionEvent.obtain(down, down + step, MotionEvent.ACTION_MOVE,
                    from[0] + dx * step / 4, from[1] + dy * step / 4, 0));
            idle();
        }
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 5, MotionEvent.ACTION_UP,
                from[0] + dx, from[1] + dy, 0));
        idle();
    }

    private static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff keeps the sign from spreading, so the byte 0xbe prints as "be" and
            // not "ffffffbe".
            s.append(String.format("%02x", b & 0xff));
        }
        return s.toString();
    }

    private static void idle() {
        // Runs only the main-looper work already due and does not move the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (the tasks' callbacks) until done, for at most 15 s. */
    private static void await(Callable<Boolean> done) throws Exception {
        // Each pass checks the deadline, runs the due looper work, then sleeps 20 ms so background
        // threads can make progress.
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
