/*
 * Drives the switch list, switch screen, timer screens and remote list end to end against a
 * DeviceStandin that listens where setUp points the app's broadcast address. Each test stores a
 * ManageDevice, opens a list through Kit and taps a row to log in. It then waits in Kit.await,
 * which runs the main looper, until the app's network threads have posted their results. The
 * standin's fields (status, name, timer) show what the app sent, and setting them changes what the
 * device reports. tearDown undoes the screens, the standin and the database rows.
 */
package com.norvidor.remotecontrol.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.norvidor.remotecontrol.R;
import com.norvidor.remotecontrol.RemoteControlApplication;
import com.norvidor.remotecontrol.common.Settings;
import com.norvidor.remotecontrol.db.dao.DatabaseHelper;
import com.norvidor.remotecontrol.db.dao.IRDeviceDao;
import com.norvidor.remotecontrol.db.dao.ManageDeviceDao;
import com.norvidor.remotecontrol.db.data.IRDevice;
import com.norvidor.remotecontrol.db.data.ManageDevice;
import com.norvidor.remotecontrol.fragment.IrContentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import standin.DeviceStandin;

/** The switch list, the switch screen, its timers and the remote list, against the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeviceScreensTest {
    private static final String SWITCH = "b4430d000001";
    private static final String BLASTER = "b4430d000002";
    /**
     * A 16-character record of zeros, the per-record length that timers() reads, used to pad the
     * timer block out to eight records.
     */
    private static final String EMPTY = "0000000000000000";
    private DeviceStandin standin;
    private DatabaseHelper helper;

    @Before
    public void setUp() throws Exception {
        // The address is set before any screen starts so the app's requests reach the standin.
        // allDeviceList is static and outlives a test, so it is cleared here and again in
        // tearDown.
        Settings.BROADCAST_ADDRESS = "127.0.0.2";
        RemoteControlApplication.allDeviceList.clear();
        standin = new DeviceStandin("127.0.0.2", 80);
        // These passwords are the ones the standin accepts. refusedLoginShowsItsError stores a
        // different one on purpose to get a refusal.
        standin.add(SWITCH, DeviceStandin.SWITCH, "01020304", "Hall", false);
        standin.add(BLASTER, DeviceStandin.BLASTER, "11223344", "Living", false);
        standin.start();
        // Each getHelper here is paired with releaseHelper at the end of tearDown.
        helper = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class);
    }

    @After
    public void tearDown() throws Exception {
        // The order matters. Screens are destroyed first so no later test lays them out, then the
        // standin is closed, then the rows are deleted through DAOs that still need the helper,
        // and the helper is released last.
        Kit.closeAll();
        standin.close();
        new ManageDeviceDao(helper).deleteIds(Arrays.asList(SWITCH, BLASTER));
        new IRDeviceDao(helper).deleteDeviceByIRMac(BLASTER);
        RemoteControlApplication.allDeviceList.clear();
        OpenHelperManager.releaseHelper();
    }

    /** A device found on the LAN just now, as discovery stores it. */
    private ManageDevice device(String mac, int type, String password) throws Exception {
        ManageDevice d = new ManageDevice();
        d.setDeviceMac(mac);
        d.setDeviceType(type);
        d.setDevicePassword(password);
        // The name comes from the standin, so the title checked later matches what the device
        // itself reports.
        d.setDeviceName(standin.get(mac).name);
        d.setDeviceLock("00");
        d.setDeviceIcon(mac + ".png");
        d.setLocalIp("127.0.0.2");
        d.setGetTime(System.currentTimeMillis());
        // The device is written both to the database and to the static list, so a screen finds it
        // whichever one it reads.
        new ManageDeviceDao(helper).createOrUpdate(d);
        RemoteControlApplication.allDeviceList.add(d);
        return d;
    }

    /** Taps the list's first row and waits for the screen that the login opens. */
    private static Intent tapFirst(Activity list, int listId) throws Exception {
        final ListView view = (ListView) list.findViewById(listId);
        // The adapter fills from another thread, so the tap must wait until the row exists.
        Kit.await(() -> view.getAdapter().getCount() == 1);
        view.performItemClick(null, 0, 0);
        // A one-element array lets the lambda keep the intent, because a lambda may capture only
        // effectively final locals. getNextStartedActivity removes each intent it returns, so the
        // first non-null one has to be stored.
        final Intent[] next = new Intent[1];
        Kit.await(() -> (next[0] = shadowOf(list).getNextStartedActivity()) != null);
        return next[0];
    }

    private static int background(Activity screen, int id) {
        // Compares backgrounds by the resource id they were created from, so digit pictures can be
        // checked without comparing bitmaps.
        return shadowOf(screen.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** Holds a finger on the list's row i for a second, then lifts it. */
    private static void longPress(ListView list, int i) {
        // getChildAt counts only visible rows, hence the offset by the first visible position.
        View row = list.getChildAt(i - list.getFirstVisiblePosition());
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the looper by a second while the finger is down passes the long-press timeout,
        // so the ListView fires its long click instead of a tap on release.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Taps row i of the latest MMAlert sheet (row 0 is its title). */
    private static void sheetRow(int i) {
        ViewGroup rows = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.content_list);
        rows.getChildAt(i).performClick();
    }

    /** Taps the latest alert's positive button. */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the looper so work posted by the button's handler runs before the caller checks
        // the result.
        ShadowLooper.idleMainLooper();
    }

    /** Logs in to the switch from the switch list and opens the switch screen. */
    private SwitchControlActivity openSwitch(SwitchListActivity[] list) throws Exception {
        device(SWITCH, 0, "01020304");
        // The caller passes an array so it keeps the list screen for the long press at the end of
        // the test.
        list[0] = Kit.open(SwitchListActivity.class, null);
        Intent open = tapFirst(list[0], R.id.switch_list);
        assertEquals(SwitchControlActivity.class.getName(), open.getComponent().getClassName());
        // Robolectric only records a started intent, so the screen is started here from that
        // intent.
        return Kit.open(SwitchControlActivity.class, open);
    }

    @Test
    public void switchListLogsInAndTheSwitchScreenControlsTheSwitch() throws Exception {
        // one timer that switches on at 23:59 every day
        standin.get(SWITCH).timer = "01000000" + "017f173b1e3e0000" + EMPTY.repeat(7);
        SwitchListActivity[] list = new SwitchListActivity[1];
        final SwitchControlActivity screen = openSwitch(list);
        assertEquals("Hall", screen.mTitleText.getText().toString());
        final TextView state = (TextView) screen.findViewById(R.id.time_state);
        // The state text is empty until the timer block has been read, so the checks below wait
        // for it.
        Kit.await(() -> state.getText().length() > 0);
        assertEquals(screen.getString(R.string.open_execution), state.getText().toString());
        // The four digit pictures show 23:59 as hour tens, hour units, minute tens and minute
        // units.
        assertEquals(R.drawable.digit_2, background(screen, R.id.hour_max));
        assertEquals(R.drawable.digit_3, background(screen, R.id.hour_min));
        assertEquals(R.drawable.digit_5, background(screen, R.id.min_max));
        assertEquals(R.drawable.digit_9, background(screen, R.id.min_min));

        final View onImage = screen.findViewById(R.id.switch_on_image);
        screen.findViewById(R.id.btn_switch_on).performClick();
        // Waiting for the picture gives the app's thread time to reach the standin before its
        // status is read.
        Kit.await(() -> onImage.getVisibility() == View.VISIBLE);
        assertEquals(1, standin.get(SWITCH).status);
        assertEquals(50, shadowOf((Vibrator) screen.getSystemService(Activity.VIBRATOR_SERVICE)).getMilliseconds());
        screen.findViewById(R.id.btn_switch_off).performClick();
        Kit.await(() -> onImage.getVisibility() == View.GONE);
        assertEquals(0, standin.get(SWITCH).status);

        // The name is changed on the device side only, so the new title proves that refresh reads
        // it back from the device.
        standin.get(SWITCH).name = "Porch";
        screen.findViewById(R.id.btn_refresh).performClick();
        Kit.await(() -> "Porch".equals(screen.mTitleText.getText().toString()));

        screen.findViewById(R.id.btn_warn).performClick();
        ViewGroup rows = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.content_list);
        // The warn button opens a sheet whose first row carries the warning text.
        assertEquals(screen.getString(R.string.swict_warn), ((TextView) rows.getChildAt(0)).getText().toString());

        screen.mTitleText.performClick();
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(EditDeviceActivty.class.getName(), edit.getComponent().getClassName());
        // The edit screen receives the whole device as a serializable extra under INTENT_DEVICE.
        assertEquals(SWITCH, ((ManageDevice) edit.getSerializableExtra("INTENT_DEVICE")).getDeviceMac());

        // long press (no tap with it: the new mark stays), delete, confirm
        ListView view = (ListView) list[0].findViewById(R.id.switch_list);
        // The row object is marked new so the test can show afterwards that the long press did not
        // also act as a tap.
        ManageDevice row = (ManageDevice) view.getAdapter().getItem(0);
        row.setNews(true);
        longPress(view, 0);
        assertTrue(row.isNews());
        // Row 2 of the sheet is the delete option; confirming removes the device from both the
        // database and the adapter.
        sheetRow(2);
        confirm();
        assertNull(new ManageDeviceDao(helper).queryForId(SWITCH));
        assertEquals(0, view.getAdapter().getCount());
    }

    @Test
    public void refusedLoginShowsItsError() throws Exception {
        // The standin does not hold this password, so the login fails and shows an alert instead
        // of starting a screen.
        device(SWITCH, 0, "99999999");
        SwitchListActivity list = Kit.open(SwitchListActivity.class, null);
        final ListView view = (ListView) list.findViewById(R.id.switch_list);
        Kit.await(() -> view.getAdapter().getCount() == 1);
        view.performItemClick(null, 0, 0);
        Kit.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(list.getString(R.string.err_auth_fail),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // A null result shows that no screen was started after the refusal.
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    /** The switch's timer block on the stand-in: the count, then the records in use. */
    private String timers() {
        // The block starts with a two-digit count, followed by six more characters, then records
        // of 16 characters each. For a count of 1, the result is "1:" followed by characters 8 to
        // 23.
        String block = standin.get(SWITCH).timer;
        int count = Integer.parseInt(block.substring(0, 2));
        return count + ":" + block.substring(8, 8 + 16 * count);
    }

    /** Opens the edit screen from the timer screen's intent, changes it and saves it. */
    private static void editTimer(Intent open, int weekButton) throws Exception {
        final EditTimeTaskActivity edit = Kit.open(EditTimeTaskActivity.class, open);
        edit.findViewById(weekButton).performClick();
        edit.findViewById(R.id.save_button).performClick();
        // The caller reads timers() right after, so this waits until the edit screen finishes
        // after saving.
        Kit.await(() -> edit.isFinishing());
    }

    @Test
    public void timersAreAddedEditedSwitchedAndDeletedOnTheDevice() throws Exception {
        SwitchControlActivity control = openSwitch(new SwitchListActivity[1]);
        control.findViewById(R.id.time_bg).performClick();
        // The controller is kept, not just the activity, so back.pause().resume() can make the
        // timer screen read the device's block again after each change.
        ActivityController<TimeTaskActivity> back = Kit.screen(TimeTaskActivity.class,
                shadowOf(control).getNextStartedActivity());
        final TimeTaskActivity timers = back.get();

        // add: on at 07:30 through the time picker, no off time, Mondays
        timers.findViewById(R.id.time_task_add).performClick();
        Intent add = shadowOf(timers).getNextStartedActivity();
        assertEquals("INTENT_ADD_TIME", add.getStringExtra("INTENT_TIME_ADD"));
        final EditTimeTaskActivity edit = Kit.open(EditTimeTaskActivity.class, add);
        edit.findViewById(R.id.open_time).performClick();
        // The time field starts the picker for a result, which Robolectric does not deliver. The
        // test opens the picker with that intent and hands its result back through receiveResult.
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        AlertTimeSelectActivity picker = Kit.open(AlertTimeSelectActivity.class, pick);
        ((NumberPicker) picker.findViewById(R.id.hour)).setValue(7);
        ((NumberPicker) picker.findViewById(R.id.mins)).setValue(30);
        picker.findViewById(R.id.save).performClick();
        shadowOf(edit).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("07:30", ((TextView) edit.findViewById(R.id.open_time)).getText().toString());
        edit.findViewById(R.id.close_time_state).performClick();
        edit.findViewById(R.id.week_one).performClick();
        edit.findViewById(R.id.save_button).performClick();
        Kit.await(() -> edit.isFinishing());
        // One record is in use. Later steps compare against this string to see which characters
        // change.
        assertEquals("1:0102071e1e3e0000", timers());

        // edit: Tuesdays too
        back.pause().resume();
        ListView list = (ListView) timers.findViewById(R.id.time_listview);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        editTimer(shadowOf(timers).getNextStartedActivity(), R.id.week_two);
        // Adding Tuesday changes only characters 2 to 3 of the record, from 02 to 06.
        assertEquals("1:0106071e1e3e0000", timers());

        // disable, then enable, from the list
        back.pause().resume();
        // The app's control device mirrors the block it last sent or read, so waiting on its timer
        // string waits for the device round trip.
        final ManageDevice sw = control.mApplication.getmControlDevice();
        // The row is built by getView, not found in the list, and is built again for the second
        // toggle.
        list.getAdapter().getView(0, null, list).findViewById(R.id.open_state).performClick();
        Kit.await(() -> sw.getTimer().startsWith("010000000006071e1e3e0000"));
        // Disabling changes only the record's first two characters, from 01 to 00; enabling sets
        // them back.
        assertEquals("1:0006071e1e3e0000", timers());
        list.getAdapter().getView(0, null, list).findViewById(R.id.open_state).performClick();
        Kit.await(() -> sw.getTimer().startsWith("010000000106071e1e3e0000"));
        assertEquals("1:0106071e1e3e0000", timers());

        // delete, by a long press that opens no edit screen
        while (shadowOf(timers).getNextStartedActivity() != null) {
            // the screens opened so far
        }
        // Earlier intents were drained above, so the null check after the press sees only what the
        // press itself started.
        longPress(list, 0);
        assertNull(shadowOf(timers).getNextStartedActivity());
        confirm();
        Kit.await(() -> sw.getTimer().startsWith("00"));
        // With no records left, the count is 0 and nothing follows the colon.
        assertEquals("0:", timers());
        assertEquals(0, list.getAdapter().getCount());

        // a ninth timer is refused
        sw.setTimer("08000000" + "0106071e1e3e0000".repeat(8));
        back.pause().resume();
        while (shadowOf(timers).getNextStartedActivity() != null) {
            // the screens opened so far
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // a quick second tap would be ignored
        timers.findViewById(R.id.time_task_add).performClick();
        assertEquals(timers.getString(R.string.error_max_7_count_list), ShadowToast.getTextOfLatestToast());
        // Besides the toast, no edit screen is started once the limit is reached.
        assertNull(shadowOf(timers).getNextStartedActivity());
    }

    @Test
    public void remoteListOpensTheAddScreenThenTheRemoteScreen() throws Exception {
        // With no remote stored for the blaster, tapping its row opens the add screen.
        ManageDevice blaster = device(BLASTER, 10000, "11223344");
        IRListActivity list = Kit.open(IRListActivity.class, null);
        assertEquals(AddIRDeviceActicity.class.getName(), tapFirst(list, R.id.ir_list).getComponent().getClassName());

        IRDevice tv = new IRDevice();
        tv.setMAC(BLASTER);
        tv.setDeviceId(1);
        tv.setNAME("TV");
        tv.setTYPE(1);
        tv.setPICTURE("tv.png");
        // Once a remote is stored under the blaster's MAC, the same tap opens the remote screen
        // instead.
        new IRDeviceDao(helper).create(tv);
        assertEquals(IrContentActivity.class.getName(), tapFirst(list, R.id.ir_list).getComponent().getClassName());
        assertEquals("25\u2103", blaster.getTem());

        // a long press opens the edit/delete sheet and no tap with it: the new mark stays
        blaster.setNews(true);
        longPress((ListView) list.findViewById(R.id.ir_list), 0);
        assertTrue(blaster.isNews());
        // The sheet that the long press opened is still showing, because nothing closed it.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
