/*
 * Checks sharing from the switch list and the remote list. setUp puts one switch (type 0) and one
 * remote device (type 10000) into the global device list, and each list screen shows only its own
 * kind. The share helper opens the share sheet, taps a service and builds the ShareActivity that
 * gets started. The Weibo path signs in and ends with a success toast. The WeChat path fails until
 * a WeChat package is installed; after that, it sends an intent with scene 0 for chat and 1 for
 * moments. Each test ends with refillsOnTheMainThreadAndStops, which adds a device and watches the
 * list's background refresher.
 */
package com.norvidor.remotecontrol.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.norvidor.remotecontrol.R;
import com.norvidor.remotecontrol.RemoteControlApplication;
import com.norvidor.remotecontrol.common.SharedPreferencesUnit;
import com.norvidor.remotecontrol.db.data.ManageDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** Sharing the switch list and the remote list to Weibo, WeChat and WeChat moments. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Before
    public void setUp() {
        // The device list is static and shared by all tests, so it is cleared before filling and
        // again in tearDown.
        RemoteControlApplication.allDeviceList.clear();
        add("b4430d000001", 0, "Hall");
        // Type 0 belongs to the switch list and 10000 to the remote list, which is why each list
        // waits for exactly one item.
        add("b4430d000002", 10000, "Living");
    }

    @After
    public void tearDown() {
        // Screens opened through Kit are closed before the shared list is emptied.
        Kit.closeAll();
        RemoteControlApplication.allDeviceList.clear();
    }

    private static void add(String mac, int type, String name) {
        ManageDevice d = new ManageDevice();
        d.setDeviceMac(mac);
        d.setDeviceType(type);
        d.setDeviceName(name);
        d.setDeviceLock("00");
        d.setDeviceIcon(mac + ".png");
        RemoteControlApplication.allDeviceList.add(d);
    }

    /** Opens the list's share sheet, taps a service and starts the share screen it opens. */
    private static ShareActivity share(Activity list, int listId, int service) throws Exception {
        final ListView view = (ListView) list.findViewById(listId);
        // Waits until the list's adapter holds the one device of this list's kind.
        Kit.await(() -> view.getAdapter().getCount() == 1);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // a quick second tap would be ignored
        list.findViewById(R.id.btn_share).performClick();
        // The share sheet is the latest dialog, and each service is one of its buttons, found by
        // id.
        ShadowDialog.getLatestDialog().findViewById(service).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records the started intent, so the share screen is built from it here.
        return Kit.open(ShareActivity.class, intent);
    }

    /**
     * A device that appears while the main thread is busy joins the list only when the main thread
     * runs, the share screen keeps the list that it was given, and closing the list ends its
     * refresher.
     */
    private static void refillsOnTheMainThreadAndStops(Activity list, int listId, int type) throws Exception {
        final ListView view = (ListView) list.findViewById(listId);
        // Porch gets the list's own type, so it belongs in this list.
        add("b4430d000003", type, "Porch");
        Thread.sleep(3500); // past the refresher's next turn
        // Under Robolectric the test runs on the main thread, so sleeping keeps that thread busy.
        // The count therefore stays 1 here although Porch is already in the global list.
        assertEquals(1, view.getAdapter().getCount());
        Kit.await(() -> view.getAdapter().getCount() == 2);
        // The share screen's shareList still holds the one device that was shared, not the two now
        // listed.
        assertEquals(1, ((TitleActivity) list).mApplication.shareList.size());
        // The count is taken before closing because earlier tests may have left refreshers
        // running; the wait only needs the number to drop.
        final int running = refreshers();
        Kit.closeAll();
        Kit.await(() -> refreshers() < running);
    }

    /** The list refreshers running now, this test's and any that earlier tests left. */
    private static int refreshers() {
        // A thread counts once if any frame on its stack belongs to a class whose name ends in
        // $RefreshLocalDeviceList; the break stops a thread with several such frames from counting
        // twice.
        int running = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement at : stack) {
                if (at.getClassName().endsWith("$RefreshLocalDeviceList")) {
                    running++;
                    break;
                }
            }
        }
        return running;
    }

    @Test
    public void switchListSharesToWeiboAfterSigningIn() throws Exception {
        // With no stored token, the Weibo share must sign in first; the check after it shows that
        // a valid session was stored.
        SharedPreferencesUnit.clearOauth();
        Activity list = Kit.open(SwitchListActivity.class, null);
        ShareActivity screen = share(list, R.id.switch_list, R.id.share_sina_weibo);
        assertEquals(screen.getString(R.string.share_to_sina), screen.mTitleText.getText().toString());
        // The shared text names only the switch Hall, not the remote device Living.
        assertEquals("My devices: Hall", ((TextView) screen.findViewById(R.id.share_content)).getText().toString());
        screen.findViewById(R.id.btn_save).performClick();
        assertEquals(screen.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertTrue(SharedPreferencesUnit.readAccessToken().isSessionValid());
        refillsOnTheMainThreadAndStops(list, R.id.switch_list, 0);
    }

    @Test
    public void remoteListSharesToWechatAndMomentsWhenWechatIsThere() throws Exception {
        Activity list = Kit.open(IRListActivity.class, null);
        ShareActivity screen = share(list, R.id.ir_list, R.id.share_weixin);
        screen.findViewById(R.id.btn_save).performClick();
        // With no WeChat package installed, save shows the not-found toast and the screen stays
        // open.
        assertEquals(screen.getString(R.string.unfound_weixin), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Installing a package with WeChat's package name is enough for the share to go ahead.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        // scenes[i] pairs with services[i]: the chat button must send scene 0 and the moments
        // button scene 1.
        int[] scenes = {0, 1};
        int[] services = {R.id.share_weixin, R.id.share_weixin_sns};
        for (int i = 0; i < 2; i++) {
            screen = share(list, R.id.ir_list, services[i]);
            screen.findViewById(R.id.btn_save).performClick();
            // The share leaves the app as an intent addressed to the WeChat package, with the text
            // in EXTRA_TEXT.
            Intent sent = shadowOf(screen).getNextStartedActivity();
            assertEquals("com.tencent.mm", sent.getPackage());
            assertEquals("My devices: Living", sent.getStringExtra(Intent.EXTRA_TEXT));
            assertEquals(scenes[i], sent.getIntExtra("scene", -1));
            assertTrue(screen.isFinishing());
        }
        refillsOnTheMainThreadAndStops(list, R.id.ir_list, 10000);
    }
}
