package com.norvidor.remotecontrol.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.norvidor.remotecontrol.R;
import com.norvidor.remotecontrol.RemoteControlApplication;
import com.norvidor.remotecontrol.activity.AcStudyActivity;
import com.norvidor.remotecontrol.activity.AddIRDeviceActicity;
import com.norvidor.remotecontrol.activity.SelectDeviceIconAcitivity;
import com.norvidor.remotecontrol.activity.WidgetDefalutActivty;
import com.norvidor.remotecontrol.common.DishUnit;
import com.norvidor.remotecontrol.common.FileUtils;
import com.norvidor.remotecontrol.common.MiUnit;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import cn.com.broadlink.blirdaconlib.BLIrdaConLib;
import cn.com.broadlink.blirdaconlib.BLIrdaConState;

import standin.DeviceStandin;
import standin.IrCodeServerStandin;

/** The remote screen, its pages and side menu, adding a remote and the shortcut, on the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RemoteScreenTest {
    /**
     * MAC of the one blaster the device knows; it also names the folder under IR_DATA_PATH that
     * holds its pictures and code files.
     */
    private static final String BLASTER = "b4430d000002";

    /**
     * Closed in tearDown; the shortcut test also closes it midway, so that nothing answers any
     * more.
     */
    private DeviceStandin device;
    private RemoteControlApplication app;
    private DatabaseHelper helper;
    /**
     * The stored blaster; the shortcut test clears its LAN address and stores it again.
     */
    private ManageDevice blaster;

    @Before
    public void setUp() throws Exception {
        Settings.BROADCAST_ADDRESS = "127.0.0.2";
        app = (RemoteControlApplication) RuntimeEnvironment.getApplication();
        device = new DeviceStandin("127.0.0.2", 80);
        device.add(BLASTER, DeviceStandin.BLASTER, "11223344", "Living", false);
        device.start();
        // The helper the screens share through OpenHelperManager; tearDown closes it and clears it
        // there.
        helper = OpenHelperManager.getHelper(app, DatabaseHelper.class);
        blaster = new ManageDevice();
        blaster.setDeviceMac(BLASTER);
        blaster.setDeviceName("Living");
        blaster.setDeviceType(DeviceStandin.BLASTER);
        blaster.setDevicePassword("11223344");
        blaster.setDeviceLock("00");
        blaster.setLocalIp("127.0.0.2");
        blaster.setLocal(true);
        // createOrUpdate stores the row whether or not it already exists.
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
        // The login reports on the main looper, which await runs until the reply arrives.
        await(() -> reply[0] != null);
        // The first two fields of the parsed login reply become the device's magic and tem.
        blaster.setMagic(ParseDataUnit.getRemoteLoginResult(reply[0])[0]);
        blaster.setTem(ParseDataUnit.getRemoteLoginResult(reply[0])[1]);
        // Made the application's control device; the shortcut test later clears it and expects
        // WidgetDefalutActivty to set it again.
        app.setControlDevice(blaster);
    }

    @After
    public void tearDown() {
        device.close();
        // The screens built here keep the shared database helper; the next test opens its own.
        helper.close();
        // Clearing the helper lets the next test's getHelper build a fresh one instead of getting
        // this closed one.
        OpenHelperManager.setHelper(null);
    }

    @Test
    public void remoteScreenPagesStudyButtonAndSideMenu() throws Exception {
        // Three remotes of types 1, 5 and 4 give three pages; type 5 is the satellite page.
        remote(0, 1, "TV");
        remote(1, 5, "Dish");
        remote(2, 4, "Lights");
        // A learned code for button 0 of remote 0, stored as file key_0_0.
        learned(0, 0, "2600aa00");
        // An AC row for remote 0, so the delete at the end can be seen to remove it.
        AcTable table = new AcTable();
        table.setMac(BLASTER);
        table.setParentID(0);
        new AcTableDao(helper).createOrUpdate(table);
        // Remembers page 1 for this blaster, the page the screen must open on.
        SharedPreferencesUnit.putNewPosition(BLASTER, 1);
        IrContentActivity screen = Robolectric.buildActivity(IrContentActivity.class).setup().get();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.ir_content);
        assertEquals(3, pager.getAdapter().getCount());
        // The page remembered for this device, without a study button on the satellite page.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.GONE, screen.mInstudyButton.getVisibility());

        ListView menu = (ListView) screen.findViewById(R.id.menu_list);
        // The side menu lists remotes in order, so row 2 is Lights.
        assertEquals("Lights", ((TextView) menu.getAdapter().getView(2, null, menu).findViewById(R.id.row_title)).getText());
        // Picking row 0 moves the pager and stores 0 as the remembered page.
        menu.performItemClick(null, 0, 0);
        idle();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(0, SharedPreferencesUnit.getPosition(BLASTER));
        assertEquals(View.VISIBLE, screen.mInstudyButton.getVisibility());

        // In study state the TV page learns its learned button again; a page change leaves study state.
        studyButton(screen, true);
        // btn_open on the TV page is index 0, so the new code overwrites key_0_0.
        learn(page(pager, 0).findViewById(R.id.btn_open), "2600bb00");
        await(() -> "2600bb00".equals(FileUtils.getCodeByFilePath(new File(irFolder(), "key_0_0").getPath())));
        // In study state the tap only learns; nothing is sent to the blaster.
        assertTrue(device.received(BLASTER).isEmpty());
        pager.setCurrentItem(2);
        // The button's tag holds the study state, and changing page resets it to false.
        assertFalse((Boolean) screen.mInstudyButton.getTag());

        // The add entry starts AddIRDeviceActicity.
        screen.findViewById(R.id.add_ir_layout).performClick();
        assertEquals(AddIRDeviceActicity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // The shortcut is for the row last opened from the menu; with its picture gone it gets the default icon.
        menu.performItemClick(null, 0, 0);
        // Removing the TV picture makes the shortcut fall back to the default icon.
        new File(irFolder(), "device_0.png").delete();
        ShadowBitmapFactory.setAllowInvalidImageData(false); // a missing file decodes to null, as on a phone
        screen.findViewById(R.id.create_desktop_layout).performClick();
        // Set back right after the click, so later decodes behave as before.
        ShadowBitmapFactory.setAllowInvalidImageData(true);
        // The last broadcast sent is the install-shortcut one.
        Intent install = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        assertTrue(install.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON) instanceof Bitmap);
        assertEquals("TV", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent shortcut = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(BLASTER, shortcut.getStringExtra("INTENT_MAC"));
        // INTENT_TYPE carries the remote's stored type, 1 for the TV.
        assertEquals(1, shortcut.getIntExtra("INTENT_TYPE", -1));

        // Deleting the TV remote takes its picture, code files and rows, then reopens the screen.
        menu.getOnItemLongClickListener().onItemLongClick(menu, null, 0, 0);
        // Item 0 of the sheet is delete.
        choose(0);
        // The delete runs in the background; the screen starting itself again shows that it
        // finished.
        await(() -> shadowOf(screen).getNextStartedActivity() != null);
        assertTrue(screen.isFinishing());
        IRDeviceDao remotes = new IRDeviceDao(helper);
        // Two remotes remain, and remote 0 is gone along with its buttons, code file, picture and
        // AC row.
        assertEquals(2, remotes.getDeviceByIRMac(BLASTER).size());
        assertNull(remotes.queryIRDeviceByID(BLASTER, 0));
        assertTrue(new ButtonTableDao(helper).queryButton(BLASTER, 0).isEmpty());
        assertFalse(new File(irFolder(), "key_0_0").exists());
        assertFalse(new File(irFolder(), "device_0.png").exists());
        assertNull(new AcTableDao(helper).queryAcInfo(BLASTER, 0));
    }

    @Test
    public void addRemoteRefusesEmptyNameSavesEachTypeAndRenames() throws Exception {
        // With no remote stored yet, the remote screen gives way to the add screen.
        IrContentActivity none = Robolectric.buildActivity(IrContentActivity.class).setup().get();
        assertTrue(none.isFinishing());
        assertEquals(AddIRDeviceActicity.class.getName(), shadowOf(none).getNextStartedActivity().getComponent().getClassName());
        // With one remote stored, the screen stays open and offers the add entry.
        remote(0, 1, "TV");
        IrContentActivity screen = Robolectric.buildActivity(IrContentActivity.class).setup().get();
        screen.findViewById(R.id.add_ir_layout).performClick();
        Intent add = shadowOf(screen).getNextStartedActivity();
        AddIRDeviceActicity form = Robolectric.buildActivity(AddIRDeviceActicity.class, add).setup().get();
        ((EditText) form.findViewById(R.id.device_name)).setText(" ");
        form.findViewById(R.id.save_button).performClick();
        assertEquals("Please enter a name", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());

        // Gallery positions to save in turn; each save adds the next remote id, from 1 to 7.
        int[] types = {0, 2, 3, 4, 5, 7, 8};
        Intent opened = null;
        for (int i = 0; i < types.length; i++) {
            // A fresh form each round, built from the same add intent.
            form = Robolectric.buildActivity(AddIRDeviceActicity.class, add).setup().get();
            ((Gallery) form.findViewById(R.id.gallery)).setSelection(types[i]);
            // Lets the gallery's selection reach the form before saving.
            idle();
            opened = save(form);
            assertEquals(IrContentActivity.class.getName(), opened.getComponent().getClassName());
            // The new remote's page: TV is page 0, so the i-th save opens page i + 1, for example
            // page 1 for i = 0.
            assertEquals(i + 1, opened.getIntExtra("INTENT_POSITION", -1));
        }
        String[] names = app.getResources().getStringArray(R.array.ir_array);
        // Remote 7 was the seventh add, from gallery position 8, so its type is 8 and its default
        // name is entry 8 of ir_array.
        IRDevice apple = new IRDeviceDao(helper).queryIRDeviceByID(BLASTER, 7);
        assertEquals(8, apple.getTYPE());
        assertEquals(names[8], apple.getNAME());
        assertTrue(new File(irFolder(), "device_7.png").exists());

        // The remote screen opens on the new remote's page.
        screen = Robolectric.buildActivity(IrContentActivity.class, opened).setup().get();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.ir_content);
        // TV plus the seven added remotes give 8 pages.
        assertEquals(8, pager.getAdapter().getCount());
        assertEquals(7, pager.getCurrentItem());
        assertTrue(((IrContentActivity.TabsAdapter) pager.getAdapter()).getItem(7) instanceof AppleTvFragment);

        // Rename from the side menu: the name and the picture change, the type stays.
        ListView menu = (ListView) screen.findViewById(R.id.menu_list);
        // Long-clicks menu row 1, the remote added from gallery position 0.
        menu.getOnItemLongClickListener().onItemLongClick(menu, null, 1, 1);
        // Item 1 of the sheet is rename; the form opens holding the current name, entry 0 of
        // ir_array.
        choose(1);
        Intent rename = shadowOf(screen).getNextStartedActivity();
        form = Robolectric.buildActivity(AddIRDeviceActicity.class, rename).setup().get();
        assertEquals(names[0], ((EditText) form.findViewById(R.id.device_name)).getText().toString());
        ((EditText) form.findViewById(R.id.device_name)).setText("Bedroom");
        // Tapping the picture opens a popup whose by_masterplate entry starts
        // SelectDeviceIconAcitivity for a result.
        form.findViewById(R.id.device_image).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.by_masterplate).performClick();
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        SelectDeviceIconAcitivity picker = Robolectric.buildActivity(SelectDeviceIconAcitivity.class, pick).setup().get();
        ((GridView) picker.findViewById(R.id.icon_grilview)).performItemClick(null, 3, 3);
        picker.findViewById(R.id.save_button).performClick();
        // Robolectric does not pass results between separately built activities, so the picker's
        // result is handed to the form by hand.
        shadowOf(form).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        save(form);
        IRDevice renamed = new IRDeviceDao(helper).queryIRDeviceByID(BLASTER, 1);
        assertEquals("Bedroom", renamed.getNAME());
        // The type stays 0, and 8 rows remain, so the rename added no remote.
        assertEquals(0, renamed.getTYPE());
        assertEquals(8, new IRDeviceDao(helper).getDeviceByIRMac(BLASTER).size());
        Bitmap picture = BitmapFactory.decodeFile(new File(irFolder(), "device_1.png").getPath());
        // Pixel (4, 4) of the saved picture must show the colour expected of grid item 3's icon.
        assertEquals(0xFF3F51B5, picture.getPixel(4, 4));

        // When the database fails, neither an add nor a rename is shown as saved: the screen stays open.
        helper.getWritableDatabase().execSQL("DROP TABLE irdevice");
        for (Intent intent : new Intent[] {add, rename}) {
            form = Robolectric.buildActivity(AddIRDeviceActicity.class, intent).setup().get();
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            form.findViewById(R.id.save_button).performClick();
            Dialog progress = ShadowDialog.getLatestDialog();
            // Once the progress dialog closes, the save attempt is over, and the form must still
            // be open.
            await(() -> !progress.isShowing());
            assertFalse(form.isFinishing());
        }
    }

    @Test
    public void addFixedAcLearnsMatchesDownloadsAndSaves() throws Exception {
        remote(0, 1, "TV");
        // IrCodeServerStandin serves AC code files by name; it is closed in finally.
        IrCodeServerStandin server = new IrCodeServerStandin();
        try {
            // Cool_1 is copied to the cache, so BLIrdaConLib can build the code that file gives
            // for status 1 and temperature 24.
            File file = new File(Settings.CACHE_PATH, "Cool_1");
            Files.write(file.toPath(), server.files.get("Cool_1").getBytes("UTF-8"));
            BLIrdaConState state = new BLIrdaConState();
            state.status = 1;
            state.temperature = 24;
            byte[] code = new BLIrdaConLib().irda_low_data_output(file.getPath(), 0, 38, state);
            // Deletes any Cool_2 left from an earlier run, so its presence at the end shows the
            // download.
            new File(Settings.CON_CODE, "Cool_2").delete();

            IrContentActivity screen = Robolectric.buildActivity(IrContentActivity.class).setup().get();
            screen.findViewById(R.id.add_ir_layout).performClick();
            AddIRDeviceActicity form = Robolectric.buildActivity(AddIRDeviceActicity.class,
                    shadowOf(screen).getNextStartedActivity()).setup().get();
            ((Gallery) form.findViewById(R.id.gallery)).setSelection(6);
            idle();
            form.findViewById(R.id.save_button).performClick();
            // The device answers the learn with the generated code in hex.
            device.putCode(BLASTER, hex(code));
            // Two files match: the user picks the second.
            await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.content_list) != null);
            // choose(1) taps the second file, which is row 2 after the title.
            choose(1);
            await(form::isFinishing);
            // The chosen file was downloaded into CON_CODE and named in the AC row of the new
            // remote 1, whose type is 6.
            assertTrue(new File(Settings.CON_CODE, "Cool_2").exists());
            AcTable table = new AcTableDao(helper).queryAcInfo(BLASTER, 1);
            assertEquals("Cool_2", table.getCodeName());
            assertEquals(6, new IRDeviceDao(helper).queryIRDeviceByID(BLASTER, 1).getTYPE());
        } finally {
            server.close();
        }
    }

    @Test
    public void learnedPagesLearnInStudyStateAndSend() throws Exception {
        // Types 0 to 4 on ids 0 to 4, so page i has type i.
        remote(0, 0, "Cooler");
        remote(1, 1, "TV");
        remote(2, 2, "Box");
        remote(3, 3, "Hi-fi");
        remote(4, 4, "Lights");
        // One stored button on remote 4, so the custom page has a button in custon_layout.
        ButtonTable fan = new ButtonTable();
        fan.setMac(BLASTER);
        fan.setParentID(4);
        fan.setKeytype(4);
        fan.setKEY_NAM("Fan");
        new ButtonTableDao(helper).createOrUpdate(fan);
        // as after a rotation
        IrContentActivity screen = Robolectric.buildActivity(IrContentActivity.class).setup().recreate().get();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.ir_content);
        // The TV, set-top box and sound pages keep a learned code as key_<remote>_<INDEX> and send it.
        int[][] pages = {{1, R.id.btn_tv, 11}, {2, R.id.btn_number_zero, 23}, {3, R.id.btn_loop, 7}};
        for (int[] p : pages) {
            pager.setCurrentItem(p[0]);
            idle();
            studyButton(screen, true);
            // A distinct code per page: page 1 gives 2600a010.
            String code = "2600a0" + p[0] + "0";
            learn(page(pager, p[0]).findViewById(p[1]), code);
            // The row appears when the learn has finished; the code file of the same name must
            // then hold the code.
            await(() -> new ButtonTableDao(helper).querySingButton(BLASTER, p[0], p[2]) != null);
            assertEquals(code, FileUtils.getCodeByFilePath(new File(irFolder(), "key_" + p[0] + "_" + p[2]).getPath()));
            // Out of study state, the same tap sends the stored code.
            studyButton(screen, false);
            page(pager, p[0]).findViewById(p[1]).performClick();
            await(() -> device.received(BLASTER).contains(code));
        }
        // A custom button of the sound page is named when it is learned.
        learn(page(pager, 3).findViewById(R.id.btn_custom_one), "2600c100");
        name("Bass");
        assertEquals("Bass", ((TextView) page(pager, 3).findViewById(R.id.btn_custom_one)).getText());

        // The custom page learns in study state as well.
        pager.setCurrentItem(4);
        idle();
        studyButton(screen, true);
        // The custom page's first button in custon_layout.
        learn(((ViewGroup) page(pager, 4).findViewById(R.id.custon_layout)).getChildAt(0), "2600c400");
        name("Plug");
        studyButton(screen, false);
        ((ViewGroup) page(pager, 4).findViewById(R.id.custon_layout)).getChildAt(0).performClick();
        await(() -> device.received(BLASTER).contains("2600c400"));

        // The AC page: a learned code is saved through AcStudyActivity, and the page shows its label.
        pager.setCurrentItem(0);
        idle();
        studyButton(screen, true);
        View ac = page(pager, 0);
        // btn_heating is INDEX 2, as the study intent's INTENT_POSITION and the later query by
        // index 2 show.
        learn(ac.findViewById(R.id.btn_heating), "2600ac02");
        // The learned AC code goes to AcStudyActivity, started for a result.
        await(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        Intent study = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(2, study.getIntExtra("INTENT_POSITION", -1));
        AcStudyActivity chooser = Robolectric.buildActivity(AcStudyActivity.class, study).setup().get();
        chooser.findViewById(R.id.body).findViewById(R.id.btn_save).performClick();
        // Handing the chooser's result back makes the page store the button and relabel it.
        shadowOf(screen).receiveResult(study, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        String label = ((TextView) ac.findViewById(R.id.text_heating)).getText().toString();
        // The label is the heat string followed by the stored button's name.
        assertEquals(app.getString(R.string.heat) + new ButtonTableDao(helper).querySingButton(BLASTER, 0, 2).getKEY_NAM(), label);
        studyButton(screen, false);
        ac.findViewById(R.id.btn_heating).performClick();
        await(() -> device.received(BLASTER).contains("2600ac02"));
    }

    @Test
    public void fixedPagesSendTheirOwnCodes() throws Exception {
        // Types 5 to 8 give the dish, fixed AC, Mi and Apple TV pages; none needs a learned
        // button.
        remote(0, 5, "Dish");
        remote(1, 6, "Cooler");
        remote(2, 7, "Mi");
        remote(3, 8, "Apple");
        // The code file named by the AC row below, from which the fixed AC page builds its codes.
        File file = new File(Settings.CON_CODE, "Cool_9");
        Files.write(file.toPath(), ("name=Cool_9\nstatus=0,1\nmode=0,1,2,3,4\nwindspeed=0,1,2,3\ntemperature=16,30\n"
                + "lead=9000,4500\none=560,1690\nzero=560,560\nend=560,20000\nid=1011\n").getBytes("UTF-8"));
        // The AC starts at temperature 26, mode 1 and wind speed 2; each step below changes one
        // field.
        AcTable table = new AcTable();
        table.setMac(BLASTER);
        table.setParentID(1);
        table.setCodeName("Cool_9");
        table.setTem(26);
        table.setMode(1);
        table.setWindSpeed(2);
        AcTableDao tables = new AcTableDao(helper);
        tables.createOrUpdate(table);
        IrContentActivity screen = Robolectric.buildActivity(IrContentActivity.class).setup().get();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.ir_content);

        // Dish OK must send DishUnit's code 9.
        page(pager, 0).findViewById(R.id.btn_ok).performClick();
        DishUnit.init();
        await(() -> device.received(BLASTER).contains(DishUnit.getSendCond(9)));
        // Pages 2 and 3, Mi and Apple TV, hide the study button.
        for (int i : new int[] {2, 3}) {
            pager.setCurrentItem(i);
            idle();
            assertEquals(View.GONE, screen.mInstudyButton.getVisibility());
        }
        page(pager, 2).findViewById(R.id.btn_home).performClick();
        MiUnit.init();
        await(() -> device.received(BLASTER).contains(MiUnit.getSendCond(1)));
        page(pager, 3).findViewById(R.id.btn_menu).performClick();
        // Apple TV's menu sends getSendCode(5), the frame that appleTvCodeIsOneNecFrame checks.
        await(() -> device.received(BLASTER).contains(AppleTvFragment.getSendCode(5)));

        // The fixed AC sends the code of its state for power, mode, temperature and wind, and keeps it.
        pager.setCurrentItem(1);
        // Runs two seconds of main-looper time, so work the AC page posted with a delay has run
        // before its buttons are used.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        View cooler = page(pager, 1);
        // The power button must set switch status 1.
        cooler.findViewById(R.id.btn_close).performClick();
        await(() -> tables.queryAcInfo(BLASTER, 1).getSwitchStatus() == 1);
        ((Gallery) cooler.findViewById(R.id.ac_mode_gallery)).setSelection(3);
        // Dish, Mi, Apple and power sent four codes, so the mode change is the fifth.
        sent(5);
        await(() -> tables.queryAcInfo(BLASTER, 1).getMode() == 3);
        // Temperature up from 26 to 27, the sixth send.
        cooler.findViewById(R.id.btn_ac_tem_add).performClick();
        sent(6);
        await(() -> tables.queryAcInfo(BLASTER, 1).getTem() == 27);
        ((Gallery) cooler.findViewById(R.id.ac_wind_speed_gallery)).setSelection(0);
        // The wind change is the seventh send.
        sent(7);
        await(() -> tables.queryAcInfo(BLASTER, 1).getWindSpeed() == 0);
        BLIrdaConState state = new BLIrdaConState();
        state.status = 1;
        state.temperature = 27;
        state.mode = 3;
        state.wind_speed = 0;
        // The code Cool_9 gives for the final state: on, 27, mode 3, wind speed 0.
        byte[] code = new BLIrdaConLib().irda_low_data_output(file.getPath(), 4, 38, state);
        // Index 6 is the seventh code, the last one sent.
        assertEquals(hex(code), device.received(BLASTER).get(6));
    }

    @Test
    public void appleTvCodeIsOneNecFrame() {
        // Lead 9000/4500 us, then bits of 560/560 (0) and 560/1690 (1) in units of 30.5 us: 77E1 is 0111 0111 1110 0001.
        String code = AppleTvFragment.getSendCode(5);
        assertTrue(code.startsWith("2600" + "4800" + "00012794" + "1212" + "1237" + "1237" + "1237" + "1212"));
        assertTrue(code.endsWith("1212" + "1212" + "1200051f"));
        // 8 header characters plus 72 two-character entries make 152.
        assertEquals(8 + 72 * 2, code.length());
    }

    @Test
    public void shortcutLogsInAndShowsThatRemoteOrAlertsWhenDeleted() throws Exception {
        // Two remotes; the shortcut made below is for Hi-fi, menu row 1.
        remote(0, 1, "TV");
        remote(1, 3, "Hi-fi");
        IrContentActivity screen = Robolectric.buildActivity(IrContentActivity.class).setup().get();
        ListView menu = (ListView) screen.findViewById(R.id.menu_list);
        menu.performItemClick(null, 1, 1);
        screen.findViewById(R.id.create_desktop_layout).performClick();
        Intent install = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        Intent shortcut = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);

        // No cloud relay answers and the scan service that the shortcut starts stays between scans: the retry goes to
        // the blaster's LAN address.
        RemoteControlApplication.mServerList.clear();
        app.setControlDevice(null);
        // Reports Wi-Fi as connected, the state in which the shortcut retries on the LAN.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        WidgetDefalutActivty start = Robolectric.buildActivity(WidgetDefalutActivty.class, shortcut).setup().get();
        await(start::isFinishing);
        // The shortcut made the blaster the control device again.
        assertEquals(BLASTER, app.getmControlDevice().getDeviceMac());
        // The running scan service hears the blaster again, so list screens left running by earlier tests keep it local.
        app.getmControlDevice().setGetTime(System.currentTimeMillis());
        app.getmControlDevice().setLocal(true);
        // The remote screen is recreated as after a rotation; its study button still reaches the page.
        WidgetFragmentActivity remote = Robolectric.buildActivity(WidgetFragmentActivity.class,
                shadowOf(start).getNextStartedActivity()).setup().recreate().get();
        assertEquals("Living", ((TextView) remote.findViewById(R.id.title)).getText().toString());
        View study = remote.findViewById(R.id.btn_into_study);
        // Two taps a second apart turn study state on and then off, and the tag follows each
        // change.
        study.performClick();
        assertTrue((Boolean) study.getTag());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        study.performClick();
        assertFalse((Boolean) study.getTag());
        View page = remote.getSupportFragmentManager().findFragmentById(R.id.content).getView();
        // The shortcut opened the Hi-fi remote, id 1.
        assertEquals("Hi-fi", ((TextView) page.findViewById(R.id.ir_title)).getText().toString());
        learn(page.findViewById(R.id.btn_source), "2600d100");
        // btn_source is saved as INDEX 9 of remote 1.
        await(() -> new ButtonTableDao(helper).querySingButton(BLASTER, 1, 9) != null);
        idle();
        page.findViewById(R.id.btn_source).performClick();
        await(() -> device.received(BLASTER).contains("2600d100"));

        // With no LAN address and no device answering, the time-out tells of the network and quits.
        device.close();
        // With no LAN address stored and the device closed, nothing can answer.
        blaster.setLocalIp(null);
        new ManageDeviceDao(helper).createOrUpdate(blaster);
        start = Robolectric.buildActivity(WidgetDefalutActivty.class, shortcut).setup().get();
        await(start::isFinishing);
        assertEquals(app.getString(R.string.err_network), ShadowToast.getTextOfLatestToast());

        // With remote 1 deleted, the shortcut names a remote that is gone, and the start alerts at
        // once.
        new IRDeviceDao(helper).deleteIR(BLASTER, 1);
        start = Robolectric.buildActivity(WidgetDefalutActivty.class, shortcut).setup().get();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.err_no_masterplate), shadowOf(alert).getMessage().toString());
        // OK on the alert finishes the shortcut screen.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(start.isFinishing());
    }

    private static View page(ViewPager pager, int i) {
        // Gets page i's fragment through the adapter's getItem and returns its view.
        return ((IrContentActivity.TabsAdapter) pager.getAdapter()).getItem(i).getView();
    }

    /** Stores a remote with its picture, as the add screen does. */
    private IRDevice remote(int id, int type, String name) throws Exception {
        // The picture is named device_<id>.png and saved as a blank 8x8 bitmap in the blaster's
        // folder.
        IRDevice remote = new IRDevice();
        remote.setMAC(BLASTER);
        remote.setDeviceId(id);
        remote.setTYPE(type);
        remote.setNAME(name);
        remote.setPICTURE("device_" + id + ".png");
        new IRDeviceDao(helper).createOrUpdate(remote);
        // The folder may not exist before the first remote, so it is made before the save.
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
        // CODE holds the file name key_<remote>_<index>, and the hex code is written as bytes into
        // that file.
        button.setCODE("key_" + remoteId + "_" + index);
        FileUtils.saveBytesToFile(FileUtils.stringToByte(code), irFolder().getPath(), button.getCODE());
        new ButtonTableDao(helper).createOrUpdate(button);
        return button;
    }

    /** Saves the add screen's remote and gives the screen that it opens. */
    private static Intent save(AddIRDeviceActicity form) throws Exception {
        // Moves the clock ahead a second before the tap, waits until the form finishes, then
        // returns the activity it started.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        form.findViewById(R.id.save_button).performClick();
        await(form::isFinishing);
        return shadowOf(form).getNextStartedActivity();
    }

    /** Waits for the n-th code that the device receives, one second after the gallery settled. */
    private void sent(int n) throws Exception {
        // Runs what is due, then one more second of looper time for the gallery's delayed send,
        // then waits for exactly n codes.
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        await(() -> device.received(BLASTER).size() == n);
        idle();
    }

    /** Taps a button that learns, with a remote's code in front of the device. */
    private void learn(View button, String code) {
        // Queued first, so it is the code the device answers this learn with.
        device.putCode(BLASTER, code);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        button.performClick();
    }

    /** Names a learned button in the dialog that the page opens for it. */
    private static void name(String name) throws Exception {
        // Waits until the dialog on screen is showing and has a button_name field.
        await(() -> ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.button_name) != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.button_name)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Sets the remote screen's study button to the given state. */
    private static void studyButton(IrContentActivity screen, boolean on) {
        // Taps only when the tag differs from the wanted state, since each tap toggles it.
        if ((Boolean) screen.mInstudyButton.getTag() != on) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            screen.mInstudyButton.performClick();
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            // Two lower-case hex digits per byte; a boxed negative Byte prints its low 8 bits, so
            // -1 becomes ff.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** Taps item i of the choice sheet on screen (its first row is the title). */
    private static void choose(int i) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((ViewGroup) sheet.findViewById(R.id.content_list)).getChildAt(i + 1).performClick();
    }

    private static File irFolder() {
        // The blaster's folder under IR_DATA_PATH, which holds remote pictures and code files.
        return new File(Settings.IR_DATA_PATH, BLASTER);
    }

    private static void idle() {
        // Moving the clock a second first makes delayed posts due before the looper runs.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper (the tasks' callbacks) until done, for at most 15 s. */
    private static void await(Callable<Boolean> done) throws Exception {
        // A real-time deadline of 15 s; the condition is checked first, so one already true
        // returns at once.
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round runs the main looper, so task callbacks posted from other threads get to
            // change the condition.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
