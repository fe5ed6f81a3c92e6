/*
 * Exercises sharing the device list between phones. PutOutDataUnit zips the stored devices, serves
 * them through HttpService on port 48815 and answers a UDP search on port 48831. PutInDataUnit
 * searches, lists the sharing phone in a dialog, downloads the zip and restores the rows. setUp
 * seeds one ManageDevice with an icon file and points broadcasts and the Wi-Fi DHCP address at
 * loopback, so search and reply stay on this machine. Robolectric only records startService calls,
 * so export() builds HttpService from the recorded intent, and tearDown stops whatever an export
 * left running.
 */
package com.norvidor.remotecontrol.communication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.table.TableUtils;
import com.norvidor.remotecontrol.R;
import com.norvidor.remotecontrol.RemoteControlApplication;
import com.norvidor.remotecontrol.common.JsonAndDBUnit;
import com.norvidor.remotecontrol.common.Settings;
import com.norvidor.remotecontrol.db.dao.DatabaseHelper;
import com.norvidor.remotecontrol.db.dao.ManageDeviceDao;
import com.norvidor.remotecontrol.db.data.ManageDevice;
import com.norvidor.remotecontrol.service.HttpService;
import com.norvidor.remotecontrol.udpcommunication.Other;
import com.norvidor.remotecontrol.udpcommunication.SocketSendData;
import com.norvidor.remotecontrol.udpcommunication.UDPAccesser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Set;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ShareDataTest {
    /**
     * Key of the single seeded device; it also names the device's icon file.
     */
    private static final String MAC = "b4430d000001";
    private static final String SERVER = "http://127.0.0.1:48815/";

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * One helper per test instance, released in tearDown through OpenHelperManager.releaseHelper.
     */
    private final DatabaseHelper helper = OpenHelperManager.getHelper(app, DatabaseHelper.class);
    /**
     * Set only by export(); tearDown stops the service only when this is non-null, which is why
     * the first test clears it after stopping by hand.
     */
    private PutOutDataUnit out;
    private ServiceController<HttpService> http;

    @Before
    public void setUp() throws Exception {
        Settings.BROADCAST_ADDRESS = "127.0.0.1";
        DhcpInfo dhcp = new DhcpInfo();
        // DhcpInfo keeps the address with its first byte lowest, so 0x7f lands in the lowest byte.
        dhcp.ipAddress = 0x0100007f; // 127.0.0.1
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        // Empties the in-memory list, so the import test's wait for size 1 counts only the
        // restored device.
        RemoteControlApplication.allDeviceList.clear();
        // Clears the table before seeding, so each test starts with exactly the one device row.
        TableUtils.clearTable(helper.getConnectionSource(), ManageDevice.class);
        ManageDevice device = new ManageDevice();
        device.setDeviceMac(MAC);
        device.setDeviceName("lamp");
        device.setDevicePassword("3132333435363738");
        device.setDeviceLock("00");
        device.setDeviceIcon(MAC + ".png");
        new ManageDeviceDao(helper).create(device);
        // Writes the icon file named by the device row, so the file it refers to exists.
        Files.write(new File(Settings.DEVICE_ICON_PATH, MAC + ".png").toPath(), new byte[] {1, 2});
    }

    @After
    public void tearDown() {
        if (out != null) {
            out.stopHttpService();
            http.destroy();
        }
        Settings.BROADCAST_ADDRESS = "255.255.255.255";
        // Closes the helper held by JsonAndDBUnit before this class releases its own.
        JsonAndDBUnit.closeDataBaseHelper();
        OpenHelperManager.releaseHelper();
    }

    @Test
    public void exportServesTheZipAndAnswersASearchUntilStopped() throws Exception {
        export();
        assertTrue(new File(Settings.SHARED_PATH, "device_list").isFile());
        // The HTTP root must serve the temp.zip that creatZipFile left in the cache, byte for
        // byte.
        assertArrayEquals(Files.readAllBytes(new File(Settings.CACHE_PATH, "temp.zip").toPath()), get(SERVER));

        UDPAccesser udp = new UDPAccesser(app);
        DatagramSocket socket = new DatagramSocket();
        // Builds a search packet with command 1200 and sends it straight to port 48831, where the
        // export listens.
        SocketSendData search = udp.getSendData(socket, "1200", null, "00000000");
        socket.send(new DatagramPacket(search.getSendDta(), search.getLength(), InetAddress.getByName("127.0.0.1"), 48831));
        // The reply comes back as a hex string: 160 characters are 80 bytes.
        String reply = udp.getResult(socket, null, null);
        socket.close();
        assertEquals(160, reply.length());
        // Characters 48 to 59 are bytes 24 to 29: 7f000001 is the address, then af be is the port
        // low byte first, 0xbeaf = 48815.
        assertEquals("7f000001afbe", reply.substring(48, 60)); // address and port 48815
        // Bytes 38 and 39 must carry 1300 in answer to the 1200 search.
        assertEquals("1300", reply.substring(76, 80));
        // From byte 48 on, the reply decodes to the phone's brand and model, the same text that
        // the import dialog shows for this phone.
        assertEquals(Build.BRAND + Build.MODEL, Other.decode(reply.substring(96)));

        // Stops the export by hand, then checks that a stop of HttpService was requested.
        out.stopHttpService();
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(HttpService.class.getName(), stopped.getComponent().getClassName());
        http.destroy();
        // Cleared so tearDown does not stop the service a second time.
        out = null;
        // Succeeds only once port 48831 binds again, meaning the UDP listener let go, and the GET
        // to the server throws. A BindException, or a GET that still answers, returns false and
        // polling goes on.
        waitFor(() -> {
            try (DatagramSocket free = new DatagramSocket(48831)) {
                get(SERVER);
                return false;
            } catch (IOException e) {
                return !(e instanceof java.net.BindException);
            }
        }, 3000);
        waitFor(() -> shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getActiveLockCount() == 0, 3000); // the multicast lock is let go
    }

    @Test
    public void exportWithTheSearchPortTakenNeitherSpinsNorFailsToStop() throws Exception {
        // Snapshot of live threads, so only threads started during this test are checked.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        // Holding 48831 first makes the unit's own bind on that port fail.
        try (DatagramSocket taken = new DatagramSocket(48831)) {
            PutOutDataUnit unit = new PutOutDataUnit(app);
            unit.startHttpService();
            for (Thread thread : Thread.getAllStackTraces().keySet()) { // no listener loops without its socket
                assertFalse(thread instanceof PutOutDataUnit.UDPMonitorThread && !before.contains(thread));
            }
            // Must return while the port is still taken; the try-with-resources frees 48831
            // afterwards.
            unit.stopHttpService();
        }
    }

    @Test
    public void importFindsTheSharingPhoneDownloadsAndRestores() throws Exception {
        export();
        // Deletes the seeded row, so finding it again proves it came through the download.
        new ManageDeviceDao(helper).deleteById(MAC);
        new PutInDataUnit(Robolectric.setupActivity(Activity.class)).searchDevice();
        final LinearLayout[] rows = new LinearLayout[1];
        // Polls until a dialog with a content_list exists and keeps that list in a one-slot array,
        // because a lambda can only capture effectively final locals.
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            rows[0] = dialog == null ? null : (LinearLayout) dialog.findViewById(R.id.content_list);
            return rows[0] != null;
        }, 5000);
        assertEquals(3, rows[0].getChildCount()); // title, the phone, cancel
        assertEquals(Build.BRAND + Build.MODEL, ((TextView) rows[0].getChildAt(1)).getText().toString());
        // Clicking the phone's row starts the download and restore.
        rows[0].getChildAt(1).performClick();
        waitFor(() -> RemoteControlApplication.allDeviceList.size() == 1, 5000);
        assertEquals("lamp", new ManageDeviceDao(helper).queryForId(MAC).getDeviceName());
        // Every ProgressDialog shown during the import must end at 100.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog) {
                assertEquals(100, ((ProgressDialog) dialog).getProgress());
            }
        }
    }

    @Test
    public void importWithNobodySharingSaysSo() throws Exception {
        // Nobody exports here, so the search must end in a toast; this wait allows 15 s.
        new PutInDataUnit(Robolectric.setupActivity(Activity.class)).searchDevice();
        waitForToast(15000);
        assertEquals(app.getString(R.string.no_share_device), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedDownloadSaysSoAndRestoresNothing() throws Exception {
        // Writes the zip but starts no HttpService, so the download from SERVER finds nothing
        // listening.
        new PutOutDataUnit(app).creatZipFile();
        new ManageDeviceDao(helper).deleteById(MAC);
        PutInDataUnit in = new PutInDataUnit(Robolectric.setupActivity(Activity.class));
        // Runs the download task directly, skipping the search and the dialog; an inner-class
        // instance needs its outer one, hence in.new.
        in.new DownLoadFileTask().execute(SERVER);
        waitForToast(5000);
        assertEquals(app.getString(R.string.err_get_data_fial), ShadowToast.getTextOfLatestToast());
        assertFalse(new ManageDeviceDao(helper).idExists(MAC));
    }

    /**
     * Writes the zip, asks for HttpService, then builds and starts the service from the recorded
     * start intent.
     */
    private void export() {
        out = new PutOutDataUnit(app);
        out.creatZipFile();
        out.startHttpService();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // startCommand(0, 1) passes flags 0 and start id 1 to onStartCommand.
        http = Robolectric.buildService(HttpService.class, started).create().startCommand(0, 1);
        // Consumes this stop, so the first test's later getNextStoppedService returns the
        // HttpService stop.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService(); // ScanLocalDeviceService
    }

    /**
     * Reads the whole body; it throws IOException when nothing answers, which the first test's
     * polling depends on.
     */
    private static byte[] get(String url) throws IOException {
        InputStream in = new URL(url).openStream();
        try {
            return in.readAllBytes();
        } finally {
            in.close();
        }
    }

    private static void waitForToast(long millis) throws Exception {
        waitFor(() -> ShadowToast.getLatestToast() != null, millis);
    }

    /**
     * Polls every 50 ms and idles the main looper each round, so callbacks posted from background
     * threads run. It fails with "timed out" once the deadline passes, and the condition is
     * checked first, so one already true returns at once.
     */
    static void waitFor(Callable<Boolean> done, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
