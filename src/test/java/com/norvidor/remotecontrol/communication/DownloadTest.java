package com.norvidor.remotecontrol.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norvidor.remotecontrol.common.Settings;
import com.norvidor.remotecontrol.common.SharedPreferencesUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.TimeUnit;

import standin.AdPictureServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    @Test
    public void adPictureIsDownloadedOnlyForANewVersion() throws Exception {
        AdPictureServer server = new AdPictureServer(80, 2);
        try {
            File picture = new File(Settings.LOAD_IMG_PATH, "loading.png");
            SharedPreferencesUnit.putAdVersion(1);
            new LoadingAdTask(RuntimeEnvironment.getApplication()).execute().get(10, TimeUnit.SECONDS);
            assertTrue(picture.length() > 0);
            assertEquals(2, SharedPreferencesUnit.getAdVersion());

            picture.delete();
            new LoadingAdTask(RuntimeEnvironment.getApplication()).execute().get(10, TimeUnit.SECONDS);
            assertFalse(picture.exists());
            assertEquals(1, server.pictureRequests.get());
        } finally {
            server.stop();
        }
    }
}
