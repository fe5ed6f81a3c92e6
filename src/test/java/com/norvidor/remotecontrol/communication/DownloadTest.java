/*
 * Checks two downloads against servers running on this machine. CodeDownLoadAccesser fetches a
 * code file from the in-process HttpService into Settings.CON_CODE and reports true or false
 * through its callback. LoadingAdTask fetches the loading picture only when the server offers a
 * newer ad version than the stored one. The first test switches the served file by repointing the
 * static HttpService.WEBROOT between runs. Both tests wait on background work: the first through
 * ShareDataTest.waitFor, which also pumps the main looper, the second through the task's get.
 */
package com.norvidor.remotecontrol.communication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.norvidor.remotecontrol.common.Settings;
import com.norvidor.remotecontrol.common.SharedPreferencesUnit;
import com.norvidor.remotecontrol.communication.http.CodeDownLoadAccesser;
import com.norvidor.remotecontrol.service.HttpService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.AdPictureServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    @Test
    public void codeFileIsSavedInConCodeAndTheResultReported() throws Exception {
        // The bytes the server hands out; the end compares the saved ac_7.bin with them byte for
        // byte.
        byte[] code = {0x26, 0x00, 0x1a};
        File served = new File(Settings.TEMP_PATH, "served.bin");
        Files.write(served.toPath(), code);
        // WEBROOT points the server at the temp file while the request asks for ac_7.bin, so the
        // saved name must come from the URL and not from the served file.
        HttpService.WEBROOT = served.getPath();
        ServiceController<HttpService> http = Robolectric.buildService(HttpService.class).create();
        Activity activity = Robolectric.setupActivity(Activity.class);
        List<Boolean> results = new ArrayList<Boolean>();
        // results::add is the callback, so the list keeps the outcomes in call order: true for
        // this download, then false for the next.
        new CodeDownLoadAccesser(activity).access("http://127.0.0.1:48815/ac_7.bin", results::add);
        // Pumps the main looper for up to 5 s until this first callback has reported.
        ShareDataTest.waitFor(() -> results.size() == 1, 5000);
        // Appending .missing points the server at a file that is not there, so the second request
        // fails.
        HttpService.WEBROOT = served.getPath() + ".missing";
        // Removes any ac_8.bin left from an earlier run, so the final assertFalse shows that a
        // failed download writes no file.
        new File(Settings.CON_CODE, "ac_8.bin").delete();
        new CodeDownLoadAccesser(activity).access("http://127.0.0.1:48815/ac_8.bin", results::add);
        ShareDataTest.waitFor(() -> results.size() == 2, 5000);
        // Destroyed before the assertions, so the port-48815 service does not outlive a passing
        // run.
        http.destroy();
        assertEquals(Arrays.asList(true, false), results);
        assertArrayEquals(code, Files.readAllBytes(new File(Settings.CON_CODE, "ac_7.bin").toPath()));
        assertFalse(new File(Settings.CON_CODE, "ac_8.bin").exists());
    }

    @Test
    public void adPictureIsDownloadedOnlyForANewVersion() throws Exception {
        AdPictureServer server = new AdPictureServer(80, 2);
        try {
            File picture = new File(Settings.LOAD_IMG_PATH, "loading.png");
            // With version 1 stored, the first run sees a newer version; afterwards the stored
            // version must read 2.
            SharedPreferencesUnit.putAdVersion(1);
            // execute runs the task off the main thread; get blocks for at most 10 s and throws
            // TimeoutException past that.
            new LoadingAdTask(RuntimeEnvironment.getApplication()).execute().get(10, TimeUnit.SECONDS);
            assertTrue(picture.length() > 0);
            assertEquals(2, SharedPreferencesUnit.getAdVersion());

            // With the picture deleted, a second download would recreate it, so its absence shows
            // that the run with equal versions skipped the download.
            picture.delete();
            new LoadingAdTask(RuntimeEnvironment.getApplication()).execute().get(10, TimeUnit.SECONDS);
            assertFalse(picture.exists());
            // One picture request across both runs confirms that the second run asked for nothing.
            assertEquals(1, server.pictureRequests.get());
        } finally {
            // Stopped in finally, so a failed assertion does not leave the server bound.
            server.stop();
        }
    }
}
