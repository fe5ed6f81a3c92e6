/*
 * Checks what starting the application leaves behind under Robolectric: each working folder named
 * in Settings exists as a directory, and a preference value survives a write and read. It also
 * checks that the default uncaught-exception handler writes the exception's text into a file under
 * TEMP_PATH.
 */
package com.norvidor.remotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norvidor.remotecontrol.common.Settings;
import com.norvidor.remotecontrol.common.SharedPreferencesUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RemoteControlApplicationTest {

    @Test
    public void startPreparesFoldersPreferencesAndCrashLog() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof RemoteControlApplication);
        for (String path : new String[] {Settings.TEMP_PATH, Settings.CACHE_PATH, Settings.CON_CODE,
                Settings.DEVICE_ICON_PATH, Settings.IR_DATA_PATH, Settings.LOAD_IMG_PATH}) {
            assertTrue(path, new File(path).isDirectory());
        }
        SharedPreferencesUnit.putMenuPosition(2);
        assertEquals(2, SharedPreferencesUnit.getMenuPosition());

        // The handler is called directly instead of throwing, so the test thread keeps running.
        // Every plain file in TEMP_PATH is then searched for the marker, so the log file's name
        // does not matter.
        Thread.getDefaultUncaughtExceptionHandler()
                .uncaughtException(Thread.currentThread(), new IllegalStateException("crash-marker"));
        StringBuilder logs = new StringBuilder();
        for (File log : new File(Settings.TEMP_PATH).listFiles()) {
            if (log.isFile()) {
                logs.append(new String(Files.readAllBytes(log.toPath()), "UTF-8"));
            }
        }
        assertTrue(logs.toString(), logs.toString().contains("crash-marker"));
    }
}
