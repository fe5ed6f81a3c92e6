/*
 * Follows the start from the launcher intent. launch opens LoadingActivity, checks that the scan
 * service and then the offline-check service are started, runs two seconds of main-thread time and
 * returns the screen the loading screen moved to. On a first start that screen is
 * UserGuideActivity, whose last page opens MenuActivity on a tap or a left swipe. Other tests
 * check that the welcome dots follow the page, and walk the menu's tabs. Those tabs host list
 * screens through a LocalActivityManager, keep the last tab for the next menu, and need two back
 * presses to exit.
 */
package com.norvidor.remotecontrol.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.norvidor.remotecontrol.R;
import com.norvidor.remotecontrol.common.Settings;
import com.norvidor.remotecontrol.fragment.WelcomeFregment;
import com.norvidor.remotecontrol.service.CheckDeviceOffLineService;
import com.norvidor.remotecontrol.service.ScanLocalDeviceService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/** The start from the launcher, the user guide and the menu's tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartAndMenuTest {
    @After
    public void tearDown() {
        // Closes the screens opened through Kit, so their work does not run into the next test.
        Kit.closeAll();
    }

    /** Starts the launcher activity from the manifest's launcher intent; returns the next screen. */
    private static Intent launch(Activity[] loading) {
        // The intent is the one a launcher would send, taken from the package manager.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        loading[0] = Kit.open(LoadingActivity.class, intent);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // The services are checked in the order they were started: the scan service first, then
        // the offline check.
        assertEquals(ScanLocalDeviceService.class.getName(), app.getNextStartedService().getComponent().getClassName());
        assertEquals(CheckDeviceOffLineService.class.getName(), app.getNextStartedService().getComponent().getClassName());
        // Two seconds of main-thread time let the loading screen's delayed move to the next screen
        // run.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(loading[0].isFinishing());
        return shadowOf(loading[0]).getNextStartedActivity();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void firstStartShowsLoadingPictureAndGuideThenMenu() throws Exception {
        // A solid red picture is saved as loading.png in LOAD_IMG_PATH, so a red pixel on the
        // loading screen shows that this file was used.
        Bitmap picture = Bitmap.createBitmap(8, 16, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(new File(Settings.LOAD_IMG_PATH, "loading.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity[] loading = new Activity[1];
        Intent next = launch(loading);
        Bitmap shown = ((BitmapDrawable) loading[0].findViewById(R.id.loading_bg).getBackground()).getBitmap();
        // Pixel (0,0) of the loading screen's background must be the red of the saved picture.
        assertEquals(Color.RED, shown.getPixel(0, 0));

        assertEquals(UserGuideActivity.class.getName(), next.getComponent().getClassName());
        UserGuideActivity guide = Kit.open(UserGuideActivity.class, next);
        ((ViewPager) guide.findViewById(R.id.guide_image)).setCurrentItem(2);
        // Idling lets the pager create the third page's fragment, which the tag lookup below
        // needs.
        ShadowLooper.idleMainLooper();
        // the support library wraps the page's picture in a frame
        ViewGroup page = (ViewGroup) guide.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.guide_image + ":2").getView();
        // Tapping the picture on the last page must finish the guide and start the menu.
        page.getChildAt(0).performClick();
        assertTrue(guide.isFinishing());
        assertEquals(MenuActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

        // a left swipe on the last page, of several move events, opens the menu once
        guide = Kit.open(UserGuideActivity.class, next);
        ((ViewPager) guide.findViewById(R.id.guide_image)).setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        View last = ((ViewGroup) guide.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.guide_image + ":2").getView()).getChildAt(0);
        // x falls from 200 to 170 in steps of 10 over four events, so the finger travels 30 pixels
        // to the left.
        int[] xs = {200, 190, 180, 170};
        for (int i = 0; i < xs.length; i++) {
            // The event time is the index; the first event is DOWN, the last is UP and the two
            // between are MOVE.
            last.dispatchTouchEvent(MotionEvent.obtain(0, i, i == 0 ? MotionEvent.ACTION_DOWN
                    : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, xs[i], 100, 0));
        }
        ShadowLooper.idleMainLooper();
        assertTrue(guide.isFinishing());
        assertEquals(MenuActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        // If a second menu start had been queued, it would show here.
        assertNull(shadowOf(guide).getNextStartedActivity());
    }

    @Test
    public void welcomePagesTurnAndTheDotsFollow() {
        WelcomeActivity welcome = Kit.open(WelcomeActivity.class, null);
        ViewPager pager = (ViewPager) welcome.findViewById(R.id.guide_image);
        // The welcome pager has three pages, so item 2 is the last one.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        assertTrue(welcome.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.guide_image + ":2") instanceof WelcomeFregment);
        // Each background is checked by the resource it was made from: the third dot must be
        // selected and the first unselected.
        assertEquals(R.drawable.point_selected,
                shadowOf(welcome.findViewById(R.id.point_3).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.point_unselected,
                shadowOf(welcome.findViewById(R.id.point_1).getBackground()).getCreatedFromResId());
    }

    @Test
    public void laterStartGoesToMenu() {
        Activity[] loading = new Activity[1];
        // After one full launch, a second launch in the same test must go to MenuActivity rather
        // than the guide.
        launch(loading);
        assertEquals(MenuActivity.class.getName(), launch(loading).getComponent().getClassName());
    }

    @Test
    public void tabsOpenListsAndMoreTheTabIsRememberedAndBackTwiceExits() {
        MenuActivity menu = Kit.open(MenuActivity.class, null);
        // The menu opens on the switch list tab.
        assertTrue(menu.getLocalActivityManager().getCurrentActivity() instanceof SwitchListActivity);
        menu.findViewById(R.id.menu_ir_layout).performClick();
        assertTrue(menu.getLocalActivityManager().getCurrentActivity() instanceof IRListActivity);
        menu.findViewById(R.id.menu_more_layout).performClick();
        assertTrue(menu.getLocalActivityManager().getCurrentActivity() instanceof MoreActivity);
        // Each tab replaces the body's content, so after three tabs only one child remains.
        assertEquals(1, ((ViewGroup) menu.findViewById(R.id.body)).getChildCount());

        // A new menu must open on the More tab, the last one chosen.
        MenuActivity again = Kit.open(MenuActivity.class, null);
        assertTrue(again.getLocalActivityManager().getCurrentActivity() instanceof MoreActivity);
        // The first back press only shows the exit toast. The second finishes this menu and also
        // the earlier one.
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(again.getString(R.string.double_click_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(again.isFinishing());
        assertTrue(menu.isFinishing());
    }
}
