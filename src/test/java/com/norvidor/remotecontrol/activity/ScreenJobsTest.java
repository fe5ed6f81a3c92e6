package com.norvidor.remotecontrol.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.norvidor.remotecontrol.R;
import com.norvidor.remotecontrol.RemoteControlApplication;
import com.norvidor.remotecontrol.common.Settings;
import com.norvidor.remotecontrol.db.dao.ManageDeviceDao;
import com.norvidor.remotecontrol.db.data.ManageDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import standin.DeviceStandin;

/** The title screens, device editing and the screen list, through the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class ScreenJobsTest {
    /**
     * Every device here uses this MAC, so the database row, the standin's record and the icon file
     * MAC + ".png" all share this key.
     */
    private static final String MAC = "b4430d000001";

    @Test
    public void aboutShowsVersionInTitleScreenAndBackCloses() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TextView version = (TextView) about.findViewById(R.id.version);
        assertEquals("Version 1.0", version.getText().toString());
        // The version text must sit inside the title screen's body container, not next to it.
        assertSame(about.findViewById(R.id.body), version.getParent());
        assertEquals("About", about.mTitleText.getText().toString());
        // Tapping the title bar's return button must finish the screen.
        about.findViewById(R.id.btn_return).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void clearActivityListClosesEveryScreen() {
        RemoteControlApplication app = (RemoteControlApplication) RuntimeEnvironment.getApplication();
        Activity first = Robolectric.buildActivity(AboutActivity.class).setup().get();
        ActivityController<AboutActivity> closed = Robolectric.buildActivity(AboutActivity.class).setup();
        Activity edit = Robolectric.buildActivity(EditDeviceActivty.class, editIntent(device("Hall"))).setup().get();
        // Destroying one of the three screens must remove it from the application's list, which
        // leaves the first about screen and the edit screen: hence the count of 2.
        closed.pause().stop().destroy();
        assertEquals(2, app.mActivityList.size());

        // Both remaining screens must be finishing and the list empty after this one call.
        app.clearActivityList();
        assertTrue(first.isFinishing());
        assertTrue(edit.isFinishing());
        assertTrue(app.mActivityList.isEmpty());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editRenamesLocksAndChangesIconOnDeviceAndInDatabase() throws Exception {
        // Settings.BROADCAST_ADDRESS, the standin's address and the device's local IP are all
        // 127.0.0.2.
        Settings.BROADCAST_ADDRESS = "127.0.0.2";
        // An icon left by an earlier run is removed, so iconColour reads only the file that this
        // test's save writes.
        new File(Settings.DEVICE_ICON_PATH, MAC + ".png").delete();
        DeviceStandin standin = new DeviceStandin("127.0.0.2", 80);
        // The standin device starts unlocked, named Hall and with the same password as device(),
        // matching the record the edit screen is given.
        standin.add(MAC, DeviceStandin.SWITCH, "01020304", "Hall", false);
        standin.start();
        try {
            ManageDevice hall = device("Hall");
            // hall is both in the global device list and the control device; the later
            // hall.getDeviceName check shows that the save updates this shared object.
            RemoteControlApplication.allDeviceList.add(hall);
            ((RemoteControlApplication) RuntimeEnvironment.getApplication()).setControlDevice(hall);

            EditDeviceActivty edit = Robolectric.buildActivity(EditDeviceActivty.class, editIntent(hall)).setup().get();
            ((EditText) edit.findViewById(R.id.device_name)).setText("Lamp");
            // One tap turns the lock from 00 to 01, as the checks on the standin and on the row
            // show.
            edit.findViewById(R.id.btn_lock).performClick();
            // Grid position 3 is chosen; the icon saved for it is checked later by its centre
            // pixel.
            pickIcon(edit, 3);
            save(edit);

            // The standin's record holds what the save sent over the network.
            DeviceStandin.Device onDevice = standin.get(MAC);
            assertEquals("Lamp", onDevice.name);
            assertEquals("01", onDevice.lock);
            // The row is read back by MAC through the screen's own helper, so it comes from the
            // database the screen wrote.
            ManageDevice stored = new ManageDeviceDao(edit.getHelper()).queryForId(MAC);
            assertEquals("Lamp", stored.getDeviceName());
            assertEquals("01", stored.getDeviceLock());
            assertEquals("Lamp", hall.getDeviceName());
            // The saved icon's centre pixel identifies the icon picked at position 3.
            assertEquals(0xFF3F51B5, iconColour());

            // Leaving the icon picker without a choice keeps the icon.
            edit = Robolectric.buildActivity(EditDeviceActivty.class, editIntent(hall)).setup().get();
            // With -1, no grid item is tapped before the picker's save; the icon must stay as it
            // was while the name still changes.
            pickIcon(edit, -1);
            ((EditText) edit.findViewById(R.id.device_name)).setText("Desk");
            save(edit);
            assertEquals("Desk", onDevice.name);
            assertEquals(0xFF3F51B5, iconColour());
        } finally {
            // The standin is closed even when an assertion fails, so its port is free for later
            // tests.
            standin.close();
        }
    }

    @Test
    public void editRefusesEmptyNameAndIgnoresQuickSecondTap() {
        EditDeviceActivty edit = Robolectric.buildActivity(EditDeviceActivty.class, editIntent(device("Hall"))).setup().get();
        ((EditText) edit.findViewById(R.id.device_name)).setText(" ");
        // A name made only of a space counts as empty: a toast appears and the screen stays open.
        edit.findViewById(R.id.save_button).performClick();
        assertEquals("Please enter a name", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        View lock = edit.findViewById(R.id.btn_lock);
        // The second tap comes too soon and is ignored, so there are exactly two toasts: the
        // empty-name one and one lock notice.
        lock.performClick();
        lock.performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(edit.getString(R.string.lock_notice), ShadowToast.getTextOfLatestToast());
        // Once a second of clock has passed, a tap counts again, and the now locked device is
        // unlocked.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        lock.performClick();
        assertEquals(edit.getString(R.string.unlock_notice), ShadowToast.getTextOfLatestToast());
    }

    /** Opens the icon picker from the edit screen, taps the icon at position (none if -1), saves. */
    private static void pickIcon(EditDeviceActivty edit, int position) {
        // Tapping the device image starts the picker for a result. Robolectric only records that
        // start, so the picker is built here from the recorded intent.
        edit.findViewById(R.id.device_image).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        SelectDeviceIconAcitivity picker = Robolectric.buildActivity(SelectDeviceIconAcitivity.class, pick).setup().get();
        if (position >= 0) {
            GridView grid = (GridView) picker.findViewById(R.id.icon_grilview);
            // performItemClick with a null view still reaches the grid's item click listener with
            // this position and id.
            grid.performItemClick(null, position, position);
        }
        picker.findViewById(R.id.save_button).performClick();
        // The picker's save must finish it before its result is handed on.
        assertTrue(picker.isFinishing());
        // receiveResult hands the picker's result code and data to the edit screen, as a real
        // return to it would.
        shadowOf(edit).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /**
     * Saves, then waits up to 15 seconds of real time for the edit screen to finish, pumping the
     * main looper so work posted to it runs. On timeout, the failure names the device's missing
     * answer.
     */
    private static void save(EditDeviceActivty edit) throws Exception {
        // The clock moves a second first, so the save tap is not taken as a quick second tap after
        // the lock or picker tap.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        edit.findViewById(R.id.save_button).performClick();
        long end = System.currentTimeMillis() + 15000;
        while (!edit.isFinishing()) {
            assertTrue("no answer from the device", System.currentTimeMillis() < end);
            // Only the main looper is pumped by hand; the 20 ms sleep gives work outside it time
            // to advance.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /**
     * Decodes the saved icon and returns the ARGB pixel at its centre; if the file is missing,
     * decodeFile returns null and this throws.
     */
    private static int iconColour() {
        Bitmap icon = BitmapFactory.decodeFile(new File(Settings.DEVICE_ICON_PATH, MAC + ".png").getPath());
        return icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
    }

    private static Intent editIntent(ManageDevice device) {
        // The edit screen receives the device in the INTENT_DEVICE extra.
        return new Intent(RuntimeEnvironment.getApplication(), EditDeviceActivty.class).putExtra("INTENT_DEVICE", device);
    }

    /**
     * Builds a fresh local device with the shared MAC, the standin's password, lock 00, an icon
     * named after the MAC and local IP 127.0.0.2.
     */
    private static ManageDevice device(String name) {
        ManageDevice d = new ManageDevice();
        d.setDeviceMac(MAC);
        d.setDeviceName(name);
        d.setDevicePassword("01020304");
        d.setDeviceLock("00");
        d.setDeviceIcon(MAC + ".png");
        d.setLocalIp("127.0.0.2");
        d.setLocal(true);
        return d;
    }
}
