/*
 * Imports data shared by another device on the local network. searchDevice broadcasts a UDP query
 * and collects the devices that answer; the user picks one from a dialog, DownLoadFileTask fetches
 * its zip over HTTP into the cache directory, and on success parseZipToDB runs PasreZipTask, which
 * checks the entry paths, unpacks the archive and resets the database through JsonAndDBUnit. Each
 * stage starts the next from onPostExecute on the UI thread, and each shows its own progress
 * dialog.
 */
package com.norvidor.remotecontrol.communication;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.norvidor.remotecontrol.R;
import com.norvidor.remotecontrol.common.FileUtils;
import com.norvidor.remotecontrol.common.JsonAndDBUnit;
import com.norvidor.remotecontrol.common.Settings;
import com.norvidor.remotecontrol.common.ZipUnit;
import com.norvidor.remotecontrol.communication.http.DownLoadAccessser;
import com.norvidor.remotecontrol.communication.http.DownloadParameter;
import com.norvidor.remotecontrol.communication.http.SearchData;
import com.norvidor.remotecontrol.udpcommunication.Other;
import com.norvidor.remotecontrol.udpcommunication.SocketSendData;
import com.norvidor.remotecontrol.udpcommunication.UDPAccesser;
import com.norvidor.remotecontrol.view.MMAlert;
import com.norvidor.remotecontrol.view.MyProgressDialog;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class PutInDataUnit {
	private Context mContext;
	private JsonAndDBUnit mJsonAndDBUnit;

	public PutInDataUnit(Context context) {
		mContext = context;
		mJsonAndDBUnit = new JsonAndDBUnit(mContext);
	}

	public void searchDevice() {
		UDProadCastThreadTask udProadCastThreadTask = new UDProadCastThreadTask();
		udProadCastThreadTask.execute();
	}

	/**
	 * 检查是否已经存在的IP。
	 */
	private boolean checkIsExit(List<SearchData> list, SearchData mData) {
		// Compares by IP only, so a second reply from the same address with a different port or
		// name is dropped.
		boolean isExist = false;
		for (SearchData searchData : list) {
			if (searchData.getIp().equals(mData.getIp())) {
				isExist = true;
				break;
			}
		}
		return isExist;
	}

	private void showSearchDialog(final List<SearchData> list) {
		// Names are placed at the same index as their SearchData, so the selected position maps
		// straight back into list.
		String[] array = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			array[i] = list.get(i).getName();
		}
		MMAlert.showAlert(mContext, mContext.getString(R.string.serach_share_device), array, null, new MMAlert.OnAlertSelectId() {
			@Override
			public void onClick(int postion) {
				if (postion < list.size()) {
					String url = "http://" + list.get(postion).getIp() + ":" + list.get(postion).getPort() + "/";
					DownLoadFileTask downLoadFileTask = new DownLoadFileTask();
					// 从http服务器下载分享数据。
					downLoadFileTask.execute(url);
				}
			}
		}, null).show();
	}

	public void parseZipToDB() {
		PasreZipTask parseZipTask = new PasreZipTask();
		// This path must match the save path that DownLoadFileTask writes the archive to.
		parseZipTask.execute(Settings.CACHE_PATH + File.separator + "temp.zip");
	}

	/**
	 * 检查压缩包内的所有文件都解压到目标目录之内。
	 */
	private static void checkZipEntries(String zipPath, String baseDir) throws IOException {
		// Resolves the base and every entry to canonical paths and throws if any entry would land
		// outside the base. For example, with base /cache, entry "../x" resolves to /x, which
		// lacks the prefix "/cache/", so it throws. The trailing separator keeps a sibling such as
		// /cache2/a from matching /cache; an entry equal to the base is allowed.
		File base = new File(baseDir).getCanonicalFile();
		String basePath = base.getPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		ZipFile zipFile = new ZipFile(zipPath);
		try {
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				File target = new File(base, entries.nextElement().getName()).getCanonicalFile();
				if (!target.equals(base) && !target.getPath().startsWith(prefix)) {
					throw new IOException("Zip entry outside target folder");
				}
			}
		} finally {
			// Closed in finally so the archive is released even when an entry is rejected.
			zipFile.close();
		}
	}

	/**
	 *  检测局域网是否有分享的数据。
	 */
	class UDProadCastThreadTask extends AsyncTask<Void, Void, Void> {
		UDPAccesser udpAccesser;
		DatagramSocket socket;
		MyProgressDialog progressDialog;
		/**
		 * Cleared by a cancel, by the first valid reply, or once more than 10 seconds have passed
		 * since the start.
		 */
		boolean inMonitor;
		long startTime;
		private List<SearchData> list;

		public UDProadCastThreadTask() {
			inMonitor = true;
			udpAccesser = new UDPAccesser(mContext);
			list = new ArrayList<SearchData>();
		}

		@Override
		protected void onPreExecute() {
			progressDialog = MyProgressDialog.createDialog(mContext);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage(mContext.getString(R.string.serach_devices));
			progressDialog.show();
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					inMonitor = false;
				}
			});
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			startTime = System.currentTimeMillis();
			// Each round opens a socket, broadcasts command "1200" with password "00000000" to
			// port 48831, reads replies, closes the socket and sleeps 1 s.
			while (inMonitor) {
				try {
					socket = new DatagramSocket();
					SocketSendData sendData =
							udpAccesser.getSendData(socket, "1200", null, "00000000");
					InetAddress dest = InetAddress.getByName(Settings.BROADCAST_ADDRESS); // 设置发送目的主机的地址(设置为广播地址)
					DatagramPacket sendPacket =
							new DatagramPacket(sendData.getSendDta(), sendData.getLength(), dest,
									48831);
					socket.send(sendPacket);
					// 设置接收超时为500毫秒，然后获取返回数据
					socket.setSoTimeout(500);
					byte[] buff = new byte[1024];
					DatagramPacket receivePacket = new DatagramPacket(buff, buff.length);
					try {
						// Left only by an exception: after 500 ms with no datagram, receive throws
						// SocketTimeoutException, which ends the round.
						while (true) {
							socket.receive(receivePacket);
							byte[] receiverDate = receivePacket.getData();
							long receiverLength = receivePacket.getLength();
							String result = udpAccesser.parseData(receiverDate, receiverLength);
							if (result.length() == 160) {
								SearchData searchData = new SearchData();
								searchData.setIp(Integer.parseInt(result.substring(48, 50), 16) + "." + Integer.parseInt(result.substring(50, 52), 16) + "."
										+ Integer.parseInt(result.substring(52, 54), 16) + "."
										+ Integer.parseInt(result.substring(54, 56), 16));
								searchData.setPort(Integer.parseInt(Other.Hexbackrow(result.substring(56, 60)), 16));
								searchData.setName(Other.decode(result.substring(96)));
								if (!checkIsExit(list, searchData)) {
									list.add(searchData);
								}
								// Stops further rounds, but the inner loop keeps receiving until
								// the timeout, so other devices answering in the same round are
								// still collected.
								inMonitor = false;
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (socket != null) {
					socket.close();
				}
				// Checked after each round, so with 500 ms timeouts and 1 s sleeps the search ends
				// after about ten rounds with no reply.
				if (System.currentTimeMillis() - startTime > 10 * 1000) {
					inMonitor = false;
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			// An empty list shows a toast instead of the selection dialog.
			if (list.isEmpty()) {
				Toast.makeText(mContext, R.string.no_share_device, Toast.LENGTH_SHORT).show();
			} else {
				showSearchDialog(list);
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * 下载分享的数据。
	 */
	class DownLoadFileTask extends AsyncTask<String, Integer, Boolean> {
		ProgressDialog progressDialog;
		DownLoadAccessser mDownLoadAccessser;

		@Override
		protected void onPreExecute() {
			mDownLoadAccessser = new DownLoadAccessser(mContext);
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage(mContext.getString(R.string.down_data));
			progressDialog.setMax(100);
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			String download_url = params[0];
			Boolean success;
			DownloadParameter downloadParameter = new DownloadParameter();
			downloadParameter.setSaveFilePath(Settings.CACHE_PATH + File.separator + "temp.zip");
			downloadParameter.setTempFilePath(Settings.TEMP_PATH + File.separator + "temp.zip");
			mDownLoadAccessser.setOnProgressListener(new DownLoadAccessser.OnProgressListener() {
				@Override
				public void onProgress(long current, long total) {
					// Converts bytes to a percentage; for example, 300 of 1200 bytes publishes 25.
					publishProgress((int) (current * 100 / total));
				}
			}, 300);
			success = mDownLoadAccessser.execute(download_url, downloadParameter);
			// Sets the bar to 100 whether or not the download succeeded.
			publishProgress(100);
			// Removes any SharedData directory in the cache before the new archive is unpacked.
			File file = new File(Settings.CACHE_PATH + File.separator + "SharedData");
			FileUtils.deleteFile(file);
			// Treats a null result from the downloader as failure.
			return success != null && success;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			progressDialog.setProgress(values[0]);
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			progressDialog.dismiss();
			if (result) {
				parseZipToDB();
			} else {
				Toast.makeText(mContext, mContext.getString(R.string.err_get_data_fial), Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * 解析分享的数据。
	 */
	class PasreZipTask extends AsyncTask<String, Void, Boolean> {
		MyProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = MyProgressDialog.createDialog(mContext);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage(mContext.getString(R.string.parse_data));
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// Runs before unpacking, so a rejected archive throws, is caught, and returns
				// false with nothing extracted.
				checkZipEntries(params[0], Settings.CACHE_PATH);
				ZipUnit.upZipFile(params[0], Settings.CACHE_PATH);
				// 删除掉所有的原来数据
				return mJsonAndDBUnit.resetDB();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The device list is reloaded whether or not the import succeeded.
			mJsonAndDBUnit.restDeviceList();
			progressDialog.dismiss();
			if (!result) {
				Toast.makeText(mContext, mContext.getString(R.string.err_get_data_fial), Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
}
