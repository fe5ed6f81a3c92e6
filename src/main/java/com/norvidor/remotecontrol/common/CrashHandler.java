package com.norvidor.remotecontrol.common;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The default handler of uncaught exceptions: writes the stack trace to a crash-<time>.log file
 * in the log folder, then hands the exception on to the handler it replaced.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final CrashHandler INSTANCE = new CrashHandler();

	private String mLogSavePath;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void setLogSavePath(String path) {
		mLogSavePath = path;
	}

	public void init(Context context) {
		// A second init (a new Application in the same process) keeps the first handler it replaced.
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			mDefaultHandler = current;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		saveCrashLog(thread, ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrashLog(Thread thread, Throwable ex) {
		String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
		File dir = new File(mLogSavePath);
		dir.mkdirs();
		try {
			PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log"), true));
			writer.println("thread: " + thread.getName());
			ex.printStackTrace(writer);
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
