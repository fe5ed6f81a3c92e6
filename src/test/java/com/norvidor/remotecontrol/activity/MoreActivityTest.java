/*
 * Drives each item of the More screen under Robolectric and checks what it starts: Wi-Fi setup
 * sent to a DeviceStandin, data export and import through services and dialogs, the FAQ, QR
 * sharing, the support call, the about and guide screens, and the vibration switch. Before each
 * test the phone is put on Wi-Fi and MoreActivity is opened. After each test every screen Kit
 * started is destroyed, and a DeviceStandin is closed if the test made one. The open and configure
 * helpers tap a More item and check the intent it fires. They then start the target screen from
 * that same intent, because Robolectric only records activities that are started.
 */
package com.norvidor.remotecontrol.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.norvidor.remotecontrol.R;
import com.norvidor.remotecontrol.common.Settings;
import com.norvidor.remotecontrol.common.SharedPreferencesUnit;
import com.norvidor.remotecontrol.service.HttpService;
import com.norvidor.remotecontrol.service.ScanLocalDeviceService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.List;

import cn.com.broadlink.BLNetworkUnit.BLNetworkUnit;
import standin.DeviceStandin;

/** The More tab's jobs, each started from the More screen. */
@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {
    /**
     * Null unless a test creates it, which is why tearDown checks before closing.
     */
    private DeviceStandin device;
    private MoreActivity more;

    @Before
    public void setUp() {
        // Kit.wifi runs before Kit.open, so the connected network is already in place when the
        // More screen is created.
        Kit.wifi(true);
        more = Kit.open(MoreActivity.class, null);
    }

    @After
    public void tearDown() {
        // Screens are destroyed before the device closes; the device is closed only when this test
        // created one.
        Kit.closeAll();
        if (device != null) {
            device.close();
        }
    }

    /** Taps a More item and starts the screen it opens. */
    private <T extends android.app.Activity> T open(int item, Class<T> screen) {
        more.findViewById(item).performClick();
        // Robolectric records the started intent instead of launching it. The class name is
        // asserted first, then the screen is built from the same intent so its extras carry over.
        Intent intent = shadowOf(more).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Kit.open(screen, intent);
    }

    private WifiConfigureActivity configure(String ssid) {
        // Fills in the SSID with the password "secret" and submits. The screen is returned still
        // open so that callers can check whether it finishes.
        WifiConfigureActivity screen = open(R.id.more_add_device, WifiConfigureActivity.class);
        ((EditText) screen.findViewById(R.id.ssid_value)).setText(ssid);
        ((EditText) screen.findViewById(R.id.pass)).setText("secret");
        screen.findViewById(R.id.submit).performClick();
        return screen;
    }

    @Test
    public void wifiConfigurationReachesTheDevice() throws Exception {
        // The device listens on the address Kit.wifi puts in DhcpInfo.gateway, which is where the
        // configuration is sent.
        device = new DeviceStandin("127.0.0.2", 80);
        device.add("b4430d000009", DeviceStandin.SWITCH, "01020304", "New", false);
        device.start();
        final WifiConfigureActivity screen = configure("Home");
        Kit.await(() -> screen.isFinishing());
        // The device records the SSID and password joined by a newline.
        assertEquals("Home\nsecret", device.wifi);
        assertEquals(screen.getString(R.string.configSuc), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wifiConfigurationTimesOutWithoutDevice() throws Exception {
        // A static limit shared with every later test. It is lowered so that the no-device case
        // fails well inside await's 15 s, and the finally block puts back 60 even if an assertion
        // fails.
        BLNetworkUnit.TIMEOUT_SECONDS = 1;
        try {
            final WifiConfigureActivity screen = configure("Home");
            final String failed = screen.getString(R.string.configFal);
            // The outcome is shown in the title view of the latest popup window, and await polls
            // it until it reads configFal.
            final TextView result = (TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                    .getContentView().findViewById(R.id.title);
            Kit.await(() -> failed.equals(result.getText().toString()));
            // On failure the screen stays open, unlike the success case, which finishes.
            assertFalse(screen.isFinishing());
        } finally {
            BLNetworkUnit.TIMEOUT_SECONDS = 60;
        }
    }

    @Test
    public void ssidOutsidePrintableAsciiIsRefused() {
        // The é is outside printable ASCII. The input is refused with the err_ssid toast before
        // any popup window is shown.
        WifiConfigureActivity screen = configure("Caf\u00e9");
        assertEquals(screen.getString(R.string.err_ssid), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void exportAndImportWithWifiAndTheirMessageWithout() throws Exception {
        // A static setting so the import search reaches this same phone, which is exporting.
        Settings.BROADCAST_ADDRESS = "127.0.0.1";
        final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Export first shows the put_out_dataing dialog. After the background work, HttpService is
        // started and ScanLocalDeviceService is stopped, so await polls until a started service
        // appears.
        more.findViewById(R.id.more_data_out).performClick();
        AlertDialog sharing = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(more.getString(R.string.put_out_dataing), shadowOf(sharing).getMessage().toString());
        final Intent[] started = new Intent[1];
        Kit.await(() -> (started[0] = app.getNextStartedService()) != null);
        assertEquals(HttpService.class.getName(), started[0].getComponent().getClassName());
        assertEquals(ScanLocalDeviceService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
        assertTrue(Kit.declares(Manifest.permission.CHANGE_WIFI_MULTICAST_STATE));

        // this phone finds itself sharing
        more.findViewById(R.id.more_data_in).performClick();
        // The import sheet is filled after the search, so the test waits for its list. The row
        // read here names this phone by Build.BRAND plus Build.MODEL.
        Kit.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.content_list) != null);
        ViewGroup rows = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.content_list);
        assertEquals(Build.BRAND + Build.MODEL, ((TextView) rows.getChildAt(1)).getText().toString());
        rows.getChildAt(2).performClick();

        // The positive button ends sharing: HttpService is stopped and ScanLocalDeviceService is
        // started again.
        sharing.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(HttpService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
        assertEquals(ScanLocalDeviceService.class.getName(), app.getNextStartedService().getComponent().getClassName());

        // Turning Wi-Fi off, then idling a second of looper time, lets the change be handled.
        // Export and import then both refuse with err_network_ont_wifi. The toast is reset between
        // the two checks so the second one reads a new toast.
        Kit.wifi(false);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        more.findViewById(R.id.more_data_out).performClick();
        assertEquals(more.getString(R.string.err_network_ont_wifi), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        more.findViewById(R.id.more_data_in).performClick();
        assertEquals(more.getString(R.string.err_network_ont_wifi), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exportCancelledBeforeTheArchiveIsReadyServesNothing() throws Exception {
        final List<Runnable> zip = new ArrayList<Runnable>();
        // Queues AsyncTask work in the list instead of running it, so the test decides when the
        // archive is ready.
        ShadowPausedAsyncTask.overrideExecutor(zip::add);
        more.findViewById(R.id.more_data_out).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Processes the Cancel before the queued archive task is run.
        ShadowLooper.idleMainLooper();
        zip.get(0).run(); // the archive is ready only after Cancel
        ShadowLooper.idleMainLooper();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Only the scan service comes back, and no further started service is queued.
        assertEquals(ScanLocalDeviceService.class.getName(), app.getNextStartedService().getComponent().getClassName());
        assertNull(app.getNextStartedService()); // no HttpService
        // Binding the port succeeds only if nothing still holds it; a BindException would fail the
        // test.
        new DatagramSocket(48831).close(); // and no search listener on the export port
    }

    @Test
    public void faqQrServiceCallAboutAndGuideOpen() throws Exception {
        WebView faq = (WebView) open(R.id.more_faq, FAQActivity.class).findViewById(R.id.wv);
        // The FAQ WebView loads one fixed page.
        assertEquals("http://cloud.vendor.example/soft/remote_faq.html", shadowOf(faq).getLastLoadedUrl());

        ShareQRActivity qr = open(R.id.more_share_qr, ShareQRActivity.class);
        String url = qr.getString(R.string.share_app_url);
        // The SMS and email share intents both carry share_app_url, in sms_body and EXTRA_TEXT
        // respectively.
        qr.findViewById(R.id.share_sms).performClick();
        Intent sms = shadowOf(qr).getNextStartedActivity();
        assertEquals("smsto:", sms.getDataString());
        assertEquals(url, sms.getStringExtra("sms_body"));
        qr.findViewById(R.id.share_email).performClick();
        Intent mail = shadowOf(qr).getNextStartedActivity();
        assertEquals("mailto:", mail.getDataString());
        assertEquals(url, mail.getStringExtra(Intent.EXTRA_TEXT));

        more.findViewById(R.id.more_serve).performClick();
        AlertDialog call = (AlertDialog) ShadowDialog.getLatestDialog();
        // The call dialog shows the support number. Its positive button starts ACTION_CALL with
        // that number as a tel: URI, so the manifest must declare CALL_PHONE.
        assertEquals(more.getString(R.string.msg_call_server, "4000000000"), shadowOf(call).getMessage().toString());
        call.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent dial = shadowOf(more).getNextStartedActivity();
        assertEquals("android.intent.action.CALL", dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
        assertTrue(Kit.declares(Manifest.permission.CALL_PHONE));

        open(R.id.more_about, AboutActivity.class);

        // the guide opened from the menu closes itself on its last page
        UserGuideActivity guide = open(R.id.more_user_notebook_layout, UserGuideActivity.class);
        ((ViewPager) guide.findViewById(R.id.guide_image)).setCurrentItem(2);
        // Idling lets the ViewPager create the fragment for page 2. FragmentPagerAdapter tags its
        // fragments "android:switcher:" plus the pager id and position, which is how the test
        // finds it.
        ShadowLooper.idleMainLooper();
        ((ViewGroup) guide.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.guide_image + ":2").getView()).getChildAt(0).performClick();
        assertTrue(guide.isFinishing());
        // The guide finishes without opening another screen.
        assertNull(shadowOf(guide).getNextStartedActivity());
    }

    @Test
    public void vibrationTurnsOffAndOn() {
        // Each tap flips the stored vibration preference and swaps the background between time_on
        // and time_off. It starts on.
        TextView button = (TextView) more.findViewById(R.id.shake_btn);
        assertTrue(SharedPreferencesUnit.getVibrat());
        button.performClick();
        assertFalse(SharedPreferencesUnit.getVibrat());
        assertEquals(R.drawable.time_off, shadowOf(button.getBackground()).getCreatedFromResId());
        button.performClick();
        assertTrue(SharedPreferencesUnit.getVibrat());
        assertEquals(R.drawable.time_on, shadowOf(button.getBackground()).getCreatedFromResId());
    }
}
