package com.norvidor.remotecontrol.udpcommunication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.norvidor.remotecontrol.RemoteControlApplication;
import com.norvidor.remotecontrol.activity.LoadingActivity;
import com.norvidor.remotecontrol.common.Settings;
import com.norvidor.remotecontrol.communication.LoginAccesser;
import com.norvidor.remotecontrol.communication.RemoteUnit;
import com.norvidor.remotecontrol.communication.SocketLinkAccesser;
import com.norvidor.remotecontrol.db.dao.DatabaseHelper;
import com.norvidor.remotecontrol.db.dao.ManageDeviceDao;
import com.norvidor.remotecontrol.db.data.ButtonTable;
import com.norvidor.remotecontrol.db.data.ManageDevice;
import com.norvidor.remotecontrol.service.CheckDeviceOffLineService;
import com.norvidor.remotecontrol.service.ScanLocalDeviceService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import standin.CloudRelayStandin;
import standin.DeviceStandin;

/** The device jobs through the app's own classes, against the device and cloud relay stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    /**
     * SWITCH and BLASTER are added to the device in setUp. NOBODY is never added, so nothing on
     * the device answers jobs sent to it.
     */
    private static final String SWITCH = "b4430d000001";
    private static final String BLASTER = "b4430d000002";
    private static final String NOBODY = "b4430d0000ff";

    /**
     * Recreated in setUp and closed in tearDown, so no socket or device state carries over from
     * one test to the next.
     */
    private CloudRelayStandin relay;
    private DeviceStandin device;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The broadcast address is the device's own address, so the scan service's broadcast
        // reaches it.
        Settings.BROADCAST_ADDRESS = "127.0.0.2";
        RemoteControlApplication.mServerList.clear();
        RemoteControlApplication.allDeviceList.clear();
        RemoteControlApplication.mTimeDiff = 0;
        relay = new CloudRelayStandin().start();
        device = new DeviceStandin("127.0.0.2", 80);
        device.add(SWITCH, DeviceStandin.SWITCH, "01020304", "Hall", false);
        device.add(BLASTER, DeviceStandin.BLASTER, "11223344", "Living", false);
        device.start().register("cloud.vendor.example", 80);
        // A plain activity is enough to act as the Context for the accessors, RemoteUnit and the
        // database helper.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        relay.close();
        device.close();
    }

    @Test
    public void scanStoresNewDeviceRefreshesKnownAndIgnoresLocked() throws Exception {
        // The last argument marks this third device as locked, and the final assertion requires
        // that the scan never stores it.
        device.add("b4430d000003", DeviceStandin.SWITCH, "55667788", "Locked", true);
        final ManageDeviceDao dao = new ManageDeviceDao(OpenHelperManager.getHelper(activity, DatabaseHelper.class));
        // BLASTER is already stored under the name "Old" and is already in allDeviceList. The scan
        // must therefore update this same object rather than append a second one, which is why the
        // await checks both a list size of 2 and this object's new name.
        final ManageDevice known = device(BLASTER, 10000, "11223344");
        known.setDeviceName("Old");
        dao.createOrUpdate(known);
        RemoteControlApplication.allDeviceList.add(known);
        // Makes the connectivity manager report a connected Wi-Fi network while the scan service
        // runs.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        Robolectric.buildService(ScanLocalDeviceService.class).create();
        // The scan thread is read from the private static field mSanThread with get(null). The
        // finally block can then stop the service and join the thread for up to 5 s before the
        // assertions read the database.
        Field field = ScanLocalDeviceService.class.getDeclaredField("mSanThread");
        field.setAccessible(true);
        Thread scan = (Thread) field.get(null);
        try {
            await(() -> RemoteControlApplication.allDeviceList.size() == 2 && "Living".equals(known.getDeviceName()));
        } finally {
            ScanLocalDeviceService.stopService(activity);
            scan.join(5000);
        }
        ManageDevice found = dao.queryForId(SWITCH);
        assertEquals("Hall", found.getDeviceName());
        assertEquals("01020304", found.getDevicePassword());
        assertEquals("127.0.0.2", found.getLocalIp());
        // The newly found switch is appended after the preloaded blaster, so it sits at index 1.
        assertEquals(SWITCH, RemoteControlApplication.allDeviceList.get(1).getDeviceMac());
        assertEquals("Living", dao.queryForId(BLASTER).getDeviceName());
        assertFalse(dao.idExists("b4430d000003"));
        // Balances the getHelper call made at the start of the test.
        OpenHelperManager.releaseHelper();
    }

    @Test
    public void loginToLocalSwitchAndBlaster() throws Exception {
        String[] reply = login(device(SWITCH, 0, "01020304"));
        assertEquals("success", reply[0]);
        String[] fields = ParseDataUnit.getLoginResult(reply[1]);
        assertEquals("0", fields[1]);
        assertEquals(136, fields[2].length());
        assertEquals("Hall", fields[4]);
        assertEquals("00", fields[6]);

        // The blaster uses device type 10000, and its reply is parsed with getRemoteLoginResult
        // instead of getLoginResult.
        reply = login(device(BLASTER, 10000, "11223344"));
        assertEquals("success", reply[0]);
        assertEquals("25\u2103", ParseDataUnit.getRemoteLoginResult(reply[1])[1]);
    }

    @Test
    public void wrongPasswordFailsAndSilenceTimesOut() throws Exception {
        // The password is wrong, so the login reports fail and the reply's status parses to -1.
        String[] reply = login(device(SWITCH, 0, "99999999"));
        assertEquals("fail", reply[0]);
        assertEquals(-1, ParseDataUnit.getStatus(reply[1]));

        // With the relay closed and NOBODY unknown to the device, no path answers, so the callback
        // ends in LoginTimeOut.
        relay.close();
        assertEquals("timeout", login(device(NOBODY, 0, "01020304"))[0]);
    }

    @Test
    public void deviceThatIsNotLocalLogsInThroughTheRelay() throws Exception {
        ManageDevice remote = device(SWITCH, 0, "01020304");
        // Not local, so the login has to go through the relay. The same reply fields still arrive,
        // and two entries end up in mServerList.
        remote.setLocal(false);
        String[] reply = login(remote);
        assertEquals("success", reply[0]);
        assertEquals("Hall", ParseDataUnit.getLoginResult(reply[1])[4]);
        assertEquals(2, RemoteControlApplication.mServerList.size());
    }

    @Test
    public void switchOnOffRefreshAndTimers() throws Exception {
        ManageDevice sw = device(SWITCH, 0, "01020304");
        assertEquals("success", link(sw, "6600", "01000000")[0]);
        // The link changes the device's stored status for SWITCH, which is read back here through
        // device.get.
        assertEquals(1, device.get(SWITCH).status);

        String record = "017f0700081e0000";
        // The block holds eight 16-hex-character records: one real record followed by seven zero
        // records, behind an 8-character prefix. Its length is 8 + 8 × 16 = 136, the same length
        // the login test expects for field 2.
        String block = "01000000" + record + "0000000000000000".repeat(7);
        assertEquals("success", link(sw, "6800", block + Other.deviceNameTo("Hall") + "00")[0]);
        // A null order reads the state back. Field 2 must equal the block written just above.
        String[] fields = ParseDataUnit.getLoginResult(link(sw, "6500", null)[1]);
        assertEquals("1", fields[1]);
        assertEquals(block, fields[2]);

        link(sw, "6600", "00000000");
        assertEquals(0, device.get(SWITCH).status);
    }

    @Test
    public void infraredSendStudyAndGroup() throws Exception {
        ManageDevice blaster = device(BLASTER, 10000, "11223344");
        RemoteUnit unit = new RemoteUnit(activity, blaster);
        // start clears the flag and end sets it, so each await on ended[0] waits for the job's end
        // callback.
        final boolean[] ended = new boolean[1];
        RemoteUnit.Result_Back back = new RemoteUnit.Result_Back() {
            public void start() {
                ended[0] = false;
            }

            public void end() {
                ended[0] = true;
            }
        };
        unit.sendRemoteCode("26001a00", back);
        await(() -> ended[0]);
        assertEquals(Arrays.asList("26001a00"), device.received(BLASTER));

        final String[] learned = new String[1];
        // The learned code comes back through the callback once the device reports it, which
        // putCode triggers.
        unit.enterStudyState("00", code -> learned[0] = code);
        device.putCode(BLASTER, "2600ff01");
        await(() -> learned[0] != null);
        assertEquals("2600ff01", learned[0]);

        // The group send reads each code from the file named CODE_index in the device's folder
        // under IR_DATA_PATH. The indices come from customIndex "1,2" and the gaps from spaceTime
        // "0,0.5". The file bytes reach the device as lowercase hex, so {0x26, 0x01} arrives as
        // "2601".
        File folder = new File(Settings.IR_DATA_PATH, BLASTER);
        folder.mkdirs();
        Files.write(new File(folder, "G_1").toPath(), new byte[] {0x26, 0x01});
        Files.write(new File(folder, "G_2").toPath(), new byte[] {0x26, 0x02});
        ButtonTable group = new ButtonTable();
        group.setCODE("G");
        group.setCustomIndex("1,2");
        group.setSpaceTime("0,0.5");
        long start = System.currentTimeMillis();
        unit.groudButtonSend(group, back);
        await(() -> ended[0]);
        // The 0.5 gap before the second code must make the whole group take at least 500 ms.
        assertTrue(System.currentTimeMillis() - start >= 500);
        assertEquals(Arrays.asList("26001a00", "2601", "2602"), device.received(BLASTER));

        // after a new login the count starts again at 1 (IRListActivity), and the code still goes out
        RemoteControlApplication.mIrSendCount = 0;
        unit.sendRemoteCode("2603", back);
        await(() -> ended[0]);
        // A fresh login comes between the two sends, and the counter is reset again afterwards.
        // The final list requires that both codes still reach the device.
        login(blaster);
        RemoteControlApplication.mIrSendCount = 0;
        unit.sendRemoteCode("2604", back);
        await(() -> ended[0]);
        assertEquals(Arrays.asList("26001a00", "2601", "2602", "2603", "2604"), device.received(BLASTER));
    }

    @Test
    public void startChecksStoredDevicesThroughRelayAndSetsTimeDiff() throws Exception {
        // 90 minutes is 5,400,000 ms, and the check service must copy exactly that into mTimeDiff.
        device.clockOffset = 90 * 60000L;
        // NOBODY is stored as online, but nothing answers for it. After the check it must be
        // offline, and like the switch its count must be 2.
        ManageDevice gone = device(NOBODY, 0, "01020304");
        gone.setOnline(true);
        ManageDeviceDao dao = new ManageDeviceDao(OpenHelperManager.getHelper(activity, DatabaseHelper.class));
        dao.createOrUpdate(gone);
        dao.createOrUpdate(device(SWITCH, 0, "01020304"));
        OpenHelperManager.releaseHelper();

        // The launcher starts the two services; the check service runs as it was started.
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        // The first recorded service start is discarded. The second one's intent is used to create
        // CheckDeviceOffLineService, and a recorded stop marks the end of the check.
        shadowOf(app).getNextStartedService();
        Robolectric.buildService(CheckDeviceOffLineService.class, shadowOf(app).getNextStartedService()).create();
        await(() -> shadowOf(app).getNextStoppedService() != null);
        loading.destroy();
        assertEquals(90 * 60000L, RemoteControlApplication.mTimeDiff);
        assertEquals(2, RemoteControlApplication.mServerList.size());
        ManageDevice sw = stored(SWITCH);
        assertTrue(sw.isOnline());
        assertEquals(2, sw.getCount());
        assertEquals("127.0.0.1", sw.getServerIp());
        gone = stored(NOBODY);
        assertFalse(gone.isOnline());
        assertEquals(2, gone.getCount());
    }

    /**
     * Looks up the in-memory list rather than the database. get throws if the MAC is missing,
     * which fails the test.
     */
    private static ManageDevice stored(String mac) {
        return RemoteControlApplication.allDeviceList.stream().filter(d -> mac.equals(d.getDeviceMac())).findFirst().get();
    }

    private static ManageDevice device(String mac, int type, String password) {
        ManageDevice d = new ManageDevice();
        d.setDeviceMac(mac);
        d.setDeviceType(type);
        d.setDevicePassword(password);
        d.setDeviceLock("00");
        d.setLocalIp("127.0.0.2");
        d.setLocal(true);
        return d;
    }

    /**
     * got[0] holds the outcome word and got[1] the raw reply. Each callback writes got[1] before
     * got[0], so once await sees got[0] set, the reply is already in place.
     */
    private String[] login(ManageDevice d) throws Exception {
        final String[] got = new String[2];
        new LoginAccesser(activity).switchLogin(d, new LoginAccesser.LoginReturn() {
            public void LoginSuccess(String result) {
                got[1] = result;
                got[0] = "success";
            }

            public void LoginTimeOut() {
                got[0] = "timeout";
            }

            public void LoginFail(String result) {
                got[1] = result;
                got[0] = "fail";
            }
        });
        await(() -> got[0] != null);
        return got;
    }

    /**
     * Works like login, but for SocketLinkAccesser. The start and end callbacks are ignored, and
     * order may be null, as the read-back call passes.
     */
    private String[] link(ManageDevice d, String msgType, String order) throws Exception {
        final String[] got = new String[2];
        new SocketLinkAccesser(activity).socketLink(d, msgType, order, new SocketLinkAccesser.LinkReturn() {
            public void start() {
            }

            public void end() {
            }

            public void success(String result) {
                got[1] = result;
                got[0] = "success";
            }

            public void fail(String result) {
                got[1] = result;
                got[0] = "fail";
            }
        });
        await(() -> got[0] != null);
        return got;
    }

    /** Runs the main looper (the tasks' callbacks) until done, for at most 15 s. */
    private static void await(Callable<Boolean> done) throws Exception {
        // The condition is checked before the looper runs, so an already-true condition returns at
        // once. Each pass fails the test once 15 s have passed.
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs the callbacks the accessors have posted to the main thread. The 20 ms sleep
            // gives the background socket threads time to make progress.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
