/*
 * Fetches a small JSON descriptor over HTTP in the background, compares its "version" with the ad
 * version saved in preferences, and downloads the loading image when the two differ. The saved
 * version is updated only after DownLoadAccessser reports success, so a failed download is tried
 * again on the next run. Every error is caught and printed, and the task returns null.
 */
package com.norvidor.remotecontrol.communication;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.norvidor.remotecontrol.common.Settings;
import com.norvidor.remotecontrol.common.SharedPreferencesUnit;
import com.norvidor.remotecontrol.communication.http.DownLoadAccessser;
import com.norvidor.remotecontrol.communication.http.DownloadParameter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 第一次启动广告图。
 */
public class LoadingAdTask extends AsyncTask<Void, Void, Void> {

	private Context mContext;
	/**
	 * Starts as true, so the fetched JSON and the URL are logged unless debug(false) is called
	 * before execute.
	 */
	private boolean mDebug = true;
	
	public LoadingAdTask(Context context){
		mContext = context;
	}
	
	public void debug(boolean logDebug){
		mDebug = logDebug;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		InputStream inputStream = null;
		ByteArrayOutputStream outputStream = null;
		
		try {
			outputStream = new ByteArrayOutputStream();
			
			URL url = new URL("http://cloud.vendor.example/soft/remote_ad.html");
			HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
			// If the connection is not made within 4000 ms, openConnection's follow-up calls throw
			// and the catch block ends the task.
			urlConnection.setConnectTimeout(4000);
			urlConnection.setRequestMethod("GET");
			
			// Any status other than 200 skips all work and leaves the saved version unchanged.
			if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// 读取网络文件流
				inputStream = urlConnection.getInputStream();

				// 将流读入内存
				byte[] buffer = new byte[1024];
				int len = 0;
				// Copies the body in 1024-byte chunks until read returns -1 at end of stream.
				while ((len = inputStream.read(buffer)) != -1) {
					outputStream.write(buffer, 0, len);
				}

				// 读取远端的参考信息
				String parameter = new String(outputStream.toByteArray());
				
				if (mDebug) {
					Log.e("version", "" + parameter);
				}
				
				// Expects an object with an int "version" and a string "url"; bad JSON or a
				// missing key throws JSONException, caught below.
				JSONObject jsonObject = new JSONObject(parameter);
				
				int version = jsonObject.getInt("version");
				String downUrl = jsonObject.getString("url");
				
				// 得到客户端保存的广告版本号
				int textVersion = SharedPreferencesUnit.getAdVersion();
				// Uses inequality rather than greater-than, so a lower remote version also
				// triggers a download; for example, saved 3 and remote 2 downloads.
				if (textVersion != version) {
					// 说明要下载新图片。
					if (mDebug) {
						Log.e("url", "" + url);
					}
					DownloadParameter downloadParameter = new DownloadParameter();
					downloadParameter.setSaveFilePath(Settings.LOAD_IMG_PATH + File.separator
							+ "loading.png");
					downloadParameter.setTempFilePath(Settings.CACHE_PATH + File.separator + "loading.png");
					DownLoadAccessser downLoadAccessser = new DownLoadAccessser(mContext);
					Boolean isSuccess = downLoadAccessser.execute(downUrl, downloadParameter);
					// A false result keeps the old version saved, so the next launch checks again.
					if (isSuccess) {
						SharedPreferencesUnit.putAdVersion(version);
					}
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
