/*
 * Runs the app from its launcher intent against local DeviceStandin, CloudRelayStandin and
 * AdPictureServer instances, prints each screen's visible text and saves a picture of the menu.
 * The steps follow the real start: the loading screen, the two services it started, and two
 * seconds of main-thread time. Then comes the guide, only if the loading screen chose it, and
 * finally the menu once its switch list shows a device. print walks the view tree through collect,
 * which skips any view that is not visible together with everything under it.
 */
package com.norvidor.remotecontrol.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norvidor.remotecontrol.R;
import com.norvidor.remotecontrol.common.Settings;
import com.norvidor.remotecontrol.service.CheckDeviceOffLineService;
import com.norvidor.remotecontrol.service.ScanLocalDeviceService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import standin.AdPictureServer;
import standin.CloudRelayStandin;
import standin.DeviceStandin;

/**
 * Not a test (surefire's default run skips it): starts the app under Robolectric from the
 * manifest's launcher intent with the device, cloud relay and ad picture stand-ins running, prints
 * the text of its first screens and draws the menu into target/start-screen.png.
 * Run: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        Settings.BROADCAST_ADDRESS = "127.0.0.2";
        CloudRelayStandin relay = new CloudRelayStandin().start();
        DeviceStandin devices = new DeviceStandin("127.0.0.2", 80);
        devices.add("b4430d000001", DeviceStandin.SWITCH, "01020304", "Hall", false);
        devices.add("b4430d000002", DeviceStandin.BLASTER, "01020304", "Living", false);
        // start returns the DeviceStandin, so register is called on the running instance with the
        // relay host name and port 80.
        devices.start().register("cloud.vendor.example", 80);
        AdPictureServer ad = new AdPictureServer(80, 1);
        Kit.wifi(true);
        Application app = RuntimeEnvironment.getApplication();

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity loading = Robolectric.buildActivity(LoadingActivity.class, launcher).setup().get();
        print(loading);
        // the services that the launcher started
        Robolectric.buildService(ScanLocalDeviceService.class, shadowOf(app).getNextStartedService()).create();
        Robolectric.buildService(CheckDeviceOffLineService.class, shadowOf(app).getNextStartedService()).create();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        Intent next = shadowOf(loading).getNextStartedActivity();
        // The guide appears only when the loading screen chose it; otherwise next is already the
        // menu's intent.
        if (next.getComponent().getClassName().equals(UserGuideActivity.class.getName())) {
            UserGuideActivity guide = Robolectric.buildActivity(UserGuideActivity.class, next).setup().get();
            System.out.println("== " + guide.getClass().getSimpleName() + ": three pictures");
            ((ViewPager) guide.findViewById(R.id.guide_image)).setCurrentItem(2);
            ShadowLooper.idleMainLooper();
            ((ViewGroup) guide.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.guide_image + ":2").getView()).getChildAt(0).performClick();
            // Tapping the last guide picture starts the menu, and that intent replaces next.
            next = shadowOf(guide).getNextStartedActivity();
        }
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, next).setup().get();
        final ListView switches = (ListView) menu.getLocalActivityManager().getCurrentActivity()
                .findViewById(R.id.switch_list);
        // Waits until the switch list holds at least one device, then idles a second more before
        // printing and drawing.
        Kit.await(() -> switches.getAdapter().getCount() > 0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        print(menu);

        View screen = menu.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; NATIVE graphics mode makes draw produce
        // real pixels.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start-screen.png");
        // The scan service is stopped first, then the servers in the reverse order of their
        // creation.
        ScanLocalDeviceService.stopService(menu);
        ad.stop();
        devices.close();
        relay.close();
    }

    private static void print(Activity screen) {
        StringBuilder text = new StringBuilder();
        collect(screen.getWindow().getDecorView(), text);
        System.out.println("== " + screen.getClass().getSimpleName() + ":" + text);
    }

    private static void collect(View view, StringBuilder text) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only TextViews with text add an entry, in brackets; buttons with labels are TextViews,
        // so they appear too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            // Children are visited in order, so the text follows the layout's order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
