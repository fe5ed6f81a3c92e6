/*
 * Logs a device in over UDP, first on the local network and then through public servers, running
 * the work on an AsyncTask and reporting through the LoginReturn callbacks. switchLogin and
 * remoteLogin both build a LoginTask, and switchLogin always shows the progress dialog. login
 * makes up to three local attempts; then it marks the device non-local, fills the server list
 * shared in RemoteControlApplication if it is empty, and makes up to three more. A reply is
 * accepted by its length alone, and LoginTask then picks success or failure from the parsed
 * status.
 */
package com.norvidor.remotecontrol.communication;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.norvidor.remotecontrol.RemoteControlApplication;
import com.norvidor.remotecontrol.common.CommonUnit;
import com.norvidor.remotecontrol.db.data.ManageDevice;
import com.norvidor.remotecontrol.udpcommunication.ParseDataUnit;
import com.norvidor.remotecontrol.udpcommunication.ServerInfo;
import com.norvidor.remotecontrol.udpcommunication.SocketAccesser;
import com.norvidor.remotecontrol.udpcommunication.SocketSendData;
import com.norvidor.remotecontrol.udpcommunication.UDPAccesser;
import com.norvidor.remotecontrol.view.MyProgressDialog;

import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.List;

/**
 * 登录方法类 该类为登录的实现方法类
 * 
 */
public class LoginAccesser {
	private Context mContext;
	private UDPAccesser mUdpAccesser;

	public LoginAccesser(Context context) {
		mContext = context;
		mUdpAccesser = new UDPAccesser(mContext);
	}

	// 进行登录操作
	public void switchLogin(ManageDevice data, LoginReturn returnLogin) {
		LoginTask remotoLoginTask = new LoginTask(data, returnLogin, true);
		remotoLoginTask.execute();
	}

	// 进行登录操作
	public void remoteLogin(ManageDevice data, boolean showProgress, LoginReturn returnLogin) {
		LoginTask remotoLoginTask = new LoginTask(data, returnLogin, showProgress);
		remotoLoginTask.execute();
	}

	private String login(ManageDevice localDeviceData) {
		String result = null;
		
		if (localDeviceData.isLocal()) {
			// Each attempt opens its own socket; the first reply of an accepted length returns at
			// once.
			for (int i = 0; i < 3; i++) {
				result = socketLink(localDeviceData);
				if (checkSwitchResultRigth(result)) {
					return result;
				}
			}
		}
		
		// 如果为空说明本地不行，走公网服务器登录。
		if (result == null) {
			// 将登录设置为公网。
			localDeviceData.setLocal(false);
			// 获取用来登录的服务器列表。
			if (RemoteControlApplication.mServerList.isEmpty()) {
				// Servers are looked up only when the shared list is empty, so a list filled by an
				// earlier login is reused.
				getServiceList();
			}
			// If both server lookups failed, the list stays empty, result stays null and the
			// caller gets LoginTimeOut.
			if (!RemoteControlApplication.mServerList.isEmpty()) {
				for (int i = 0; i < 3; i++) {
					result = socketLink(localDeviceData);
					if (checkSwitchResultRigth(result)) {
						return result;
					}
				}
			}
		}
		// A non-null local reply of the wrong length skips the public path and is returned here,
		// so LoginTask parses its status instead of reporting a timeout.
		return result;
	}
	
	/**
	 * Builds command "6400" carrying the device password, sends it through UDPAccesser using the
	 * device data and the server list, then waits for the reply; a SocketException gives null.
	 */
	private String socketLink(ManageDevice localDeviceData) {
		String result = null;
		
		DatagramSocket ds;
		try {
			ds = new DatagramSocket();
			//获取发送的数据
			SocketSendData sendData = mUdpAccesser.getSendData(ds, "6400", localDeviceData, localDeviceData.getDevicePassword());
			mUdpAccesser.sendAccesser(ds, sendData, localDeviceData, RemoteControlApplication.mServerList);
			
			//获取返回的数据
			result = mUdpAccesser.getResult(ds, localDeviceData, RemoteControlApplication.mServerList);
			ds.close();
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	private boolean checkSwitchResultRigth(String result) {
		// Only replies of exactly 96 or 368 characters count; null or any other length is a failed
		// attempt.
		if (result != null && (result.length() == 96 || result.length() == 368)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 获得服务器列表。
	 */
	private void getServiceList() {
		// With no network the server list is left as it was.
		if (CommonUnit.checkNetwork(mContext)) {
			// 先查询主服务器，失败再查询备用服务器。
			List<ServerInfo> newServerList = SocketAccesser.byWhichServer(mContext, "cloud.vendor.example", 80);
			// The backup server is asked only when the main one returns null, and the shared list
			// is replaced only by a non-null result.
			if (newServerList != null) {
				RemoteControlApplication.mServerList.clear();
				RemoteControlApplication.mServerList.addAll(newServerList);
			} else {
				newServerList = SocketAccesser.byWhichServer(mContext, "backup.vendor.example", 8080);
				if (newServerList != null) {
					RemoteControlApplication.mServerList.clear();
					RemoteControlApplication.mServerList.addAll(newServerList);
				}
			}
		}
	}

	class LoginTask extends AsyncTask<Void, Void, String> {
		ManageDevice localDeviceData;
		MyProgressDialog progressDialog;
		LoginReturn loginReturn;
		/**
		 * Set when the user cancels the dialog; onPostExecute then skips every callback, though
		 * the background login still runs to its end.
		 */
		boolean isCanecl;
		boolean showProgress;

		public LoginTask(ManageDevice data, LoginReturn returnLogin, boolean showProgress) {
			localDeviceData = data;
			loginReturn = returnLogin;
			this.showProgress = showProgress;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isCanecl = false;
			// The dialog is always created so onPostExecute can dismiss it, but it is shown only
			// when showProgress is true.
			progressDialog = MyProgressDialog.createDialog(mContext);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					isCanecl = true;
				}
			});
			if (showProgress) {
				progressDialog.show();
			}
		}

		@Override
		protected String doInBackground(Void... arg0) {
			return login(localDeviceData);
		}

		@Override
		protected void onPostExecute(String result) {
			if (!isCanecl) {
				progressDialog.dismiss();
				if (result == null) {
					// 登录超时回调。
					loginReturn.LoginTimeOut();
				} else {
					// Status 0 means success; any other value is passed to LoginFail with the raw
					// reply.
					int Status = ParseDataUnit.getStatus(result);
					if (Status != 0) {
						loginReturn.LoginFail(result);
					} else {
						loginReturn.LoginSuccess(result);
					}
				}
			}
			super.onPostExecute(result);
		}
	}

	public interface LoginReturn {
		// 登录成功回调，在该回调中应该添加刷新逻辑
		void LoginSuccess(String result);

		// 登录失败回调，由于无法连接主机失败。
		void LoginTimeOut();

		// 登录失败回调，由于主机拒绝失败。
		void LoginFail(String result);
	}
}
