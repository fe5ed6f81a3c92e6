package com.norvidor.remotecontrol.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.norvidor.remotecontrol.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.com.broadlink.BLNetworkUnit.BLNetworkUnit;
import standin.DeviceStandin;

/** The More tab's jobs. */
@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {
    private DeviceStandin device;

    @Before
    public void setUp() {
        Kit.wifi(true);
    }

    @After
    public void tearDown() {
        if (device != null) {
            device.close();
        }
    }

    private WifiConfigureActivity configure(String ssid) {
        WifiConfigureActivity screen = Robolectric.buildActivity(WifiConfigureActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.ssid_value)).setText(ssid);
        ((EditText) screen.findViewById(R.id.pass)).setText("secret");
        screen.findViewById(R.id.submit).performClick();
        return screen;
    }

    @Test
    public void wifiConfigurationReachesTheDevice() throws Exception {
        device = new DeviceStandin("127.0.0.2", 80);
        device.add("b4430d000009", DeviceStandin.SWITCH, "01020304", "New", false);
        device.start();
        final WifiConfigureActivity screen = configure("Home");
        Kit.await(() -> screen.isFinishing());
        assertEquals("Home\nsecret", device.wifi);
        assertEquals(screen.getString(R.string.configSuc), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wifiConfigurationTimesOutWithoutDevice() throws Exception {
        BLNetworkUnit.TIMEOUT_SECONDS = 1;
        try {
            final WifiConfigureActivity screen = configure("Home");
            final String failed = screen.getString(R.string.configFal);
            final TextView result = (TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                    .getContentView().findViewById(R.id.title);
            Kit.await(() -> failed.equals(result.getText().toString()));
            assertFalse(screen.isFinishing());
        } finally {
            BLNetworkUnit.TIMEOUT_SECONDS = 60;
        }
    }

    @Test
    public void ssidOutsidePrintableAsciiIsRefused() {
        WifiConfigureActivity screen = configure("Caf\u00e9");
        assertEquals(screen.getString(R.string.err_ssid), ShadowToast.getTextOfLatestToast());
    }
}
