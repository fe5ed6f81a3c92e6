package com.norvidor.remotecontrol.communication.http;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL into the temporary file of a DownloadParameter and, once complete, moves it to
 * the save path. The listener, if set, hears the progress at most once per interval and at the end.
 */
public class DownLoadAccessser {

	private OnProgressListener mOnProgressListener;

	private long mInterval;

	/**
	 * The context is not needed to download.
	 */
	public DownLoadAccessser(Context context) {
	}

	public void setOnProgressListener(OnProgressListener listener, long interval) {
		mOnProgressListener = listener;
		mInterval = interval;
	}

	/**
	 * Returns false when the download fails.
	 */
	public Boolean execute(String url, DownloadParameter parameter) {
		try {
			return access(url, parameter);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Returns true when the file was saved, false when the server answers other than 200; other
	 * failures are thrown.
	 */
	public Boolean access(String url, DownloadParameter parameter) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(10000);
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			long total = connection.getContentLength();
			File temp = new File(parameter.getTempFilePath());
			temp.getParentFile().mkdirs();
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(temp);
			long current = 0;
			long last = System.currentTimeMillis();
			try {
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					current += len;
					if (mOnProgressListener != null && total > 0
							&& System.currentTimeMillis() - last >= mInterval) {
						last = System.currentTimeMillis();
						mOnProgressListener.onProgress(current, total);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			if (mOnProgressListener != null && total > 0) {
				mOnProgressListener.onProgress(current, total);
			}
			File save = new File(parameter.getSaveFilePath());
			save.getParentFile().mkdirs();
			save.delete();
			return temp.renameTo(save);
		} finally {
			connection.disconnect();
		}
	}

	public interface OnProgressListener {
		void onProgress(long current, long total);
	}
}
