/*
 * Learns an air-conditioner remote signal and asks a UDP server which AC types it matches.
 * intoStudyCode has RemoteUnit capture a command. When capture succeeds, a GetAcInfoTask sends
 * that command to the server in the background, retrying up to three times. It then runs the
 * returned data through BLIrdaConLib matching and reports through CheckCodeListener on the UI
 * thread. The dialog message and listener are stored in fields, so they must be set before or
 * during intoStudyCode.
 */
package com.norvidor.remotecontrol.common;

import android.content.Context;
import android.os.AsyncTask;

import cn.com.broadlink.blirdaconlib.BLIrdaConLib;
import cn.com.broadlink.blirdaconlib.BLIrdaConMatchClass;

import com.norvidor.remotecontrol.R;
import com.norvidor.remotecontrol.communication.RemoteUnit;
import com.norvidor.remotecontrol.db.data.ManageDevice;
import com.norvidor.remotecontrol.udpcommunication.ParseDataUnit;
import com.norvidor.remotecontrol.udpcommunication.SocketSendData;
import com.norvidor.remotecontrol.udpcommunication.UDPAccesser;
import com.norvidor.remotecontrol.view.MyProgressDialog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class GetAcTypeUnit {

	/**
	 * Result codes of doInBackground. onPostExecute passes GET_FIAL_NO_AC to fail unchanged and
	 * sends every other non-success value as GET_NONE.
	 */
	public static final int GET_NONE = 0;
	public static final int GET_SUCCESS = 1;
	public static final int GET_FIAL_NO_AC = 2;
	public static final int GET_FIAL_BY_DOWNLOAD = 3;

	/**
	 * Order code passed to UDPAccesser.getSendData for every request.
	 */
	private final String GET_CODE_ORDER = "1c00";
	private final String HOST = "ircode-server.example";
	private final int PORT = 8081;
	/**
	 * Status that, in a reply exactly RESULT_LENGTH characters long, makes the task report
	 * GET_FIAL_NO_AC.
	 */
	private final int ERR_ON_CODE = -100;
	private Context mContext;
	private ManageDevice mManageDevice;

	/**
	 * Shared with GetAcInfoTask, which reads it only when finishing. A later intoStudyCode call
	 * made before then redirects the earlier task's result.
	 */
	private CheckCodeListener mDownLoadCodeListener;
	private String mDialogMessage = null;
	private RemoteUnit mRemoteUnit;

	public interface CheckCodeListener {
		void success(BLIrdaConMatchClass matchClass);

		void fail(int errorCode);
	}

	public GetAcTypeUnit(Context context, ManageDevice manageDevice) {
		this.mManageDevice = manageDevice;
		mContext = context;
		mRemoteUnit = new RemoteUnit(context, manageDevice);
	}

	/**
	 * Only stored here. intoStudyCode copies it into RemoteUnit, so it must be set before that
	 * call.
	 */
	public void setDialogMessage(String message) {
		mDialogMessage = message;
	}

	public void setDialogMessage(int messageID) {
		mDialogMessage = mContext.getString(messageID);
	}

	public void intoStudyCode(CheckCodeListener checkCodeListener) {
		mDownLoadCodeListener = checkCodeListener;
		mRemoteUnit.setDialogMessage(mDialogMessage);
		// The command captured in study state "00" becomes params[0] of the task.
		mRemoteUnit.enterStudyState("00", new RemoteUnit.StudyResult() {
			@Override
			public void studySendSuccess(String cmd) {
				new GetAcInfoTask().execute(cmd);
			}
		});
	}

	class GetAcInfoTask extends AsyncTask<String, Void, Integer> {

		/**
		 * Reply length decides handling. A longer reply carries match data after the first 96
		 * characters; a reply of exactly 96 carries only a status.
		 */
		private final int RESULT_LENGTH = 96;
		private BLIrdaConMatchClass blIrdaConMatchClass = null;
		private MyProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = MyProgressDialog.createDialog(mContext);
			progressDialog.setMessage(mContext.getResources().getString(R.string.msg_get_ac_code));
			progressDialog.show();
		}

		@Override
		protected Integer doInBackground(String... params) {
			UDPAccesser udpAccesser = new UDPAccesser(mContext);
			// Each of the three attempts opens a fresh socket. A failed send or receive is
			// swallowed, which leaves recDataString null and lets the next attempt run. An
			// exception outside that inner block ends the loop with GET_NONE.
			for (int i = 0; i < 3; i++) {
				try {
					DatagramSocket ds = new DatagramSocket();
					SocketSendData socketSendData = udpAccesser
							.getSendData(ds, GET_CODE_ORDER, mManageDevice,
									params[0]);
					String recDataString = null;
					try {
						InetAddress ia = InetAddress.getByName(HOST);
						DatagramPacket dp = new DatagramPacket(socketSendData
								.getSendDta(), socketSendData.getLength(), ia,
								PORT);
						ds.send(dp);
						// The 2000 ms timeout is set before receive, so an unanswered request
						// fails into the inner catch.
						ds.setSoTimeout(2000);
						byte[] buff = new byte[1024];
						DatagramPacket recDp = new DatagramPacket(buff,
								buff.length);
						ds.receive(recDp);
						recDataString = udpAccesser.parseData(recDp.getData(),
								recDp.getLength());
					} catch (Exception e) {
					} finally {
						ds.close();
					}
					// A null reply, or one shorter than 96 characters, matches neither branch, so
					// the loop retries.
					if (recDataString != null
							&& recDataString.length() > RESULT_LENGTH) {
						BLIrdaConLib blIrdaConLib = new BLIrdaConLib();
						// Only the characters after the first 96 are turned into bytes and
						// matched. A count above zero is reported as success.
						blIrdaConMatchClass = blIrdaConLib
								.irda_con_match(udpAccesser
										.parseStringToByte(recDataString
												.substring(RESULT_LENGTH)));
						return blIrdaConMatchClass.count > 0 ? GET_SUCCESS
								: GET_FIAL_NO_AC;
					} else if (recDataString != null
							&& recDataString.length() == RESULT_LENGTH) {
						return ParseDataUnit.getStatus(recDataString) == ERR_ON_CODE ? GET_FIAL_NO_AC
								: GET_NONE;
					}
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
			}
			return GET_NONE;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// The dialog is closed before the listener runs.
			progressDialog.dismiss();
			switch (result) {
			case GET_SUCCESS:
				mDownLoadCodeListener.success(blIrdaConMatchClass);
				break;
			case GET_FIAL_NO_AC:
				mDownLoadCodeListener.fail(GET_FIAL_NO_AC);
				break;
			default:
				mDownLoadCodeListener.fail(GET_NONE);
				break;
			}
		}

	}

}
