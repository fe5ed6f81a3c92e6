/*
 * Sends remote-control commands to one managed device over UDP on AsyncTasks and reports back to
 * UI callbacks. Learning mode sends "6600" and, once accepted, polls with "6700" until a learned
 * code arrives or the user or a 50-second timer stops it. A single code goes out as "6500", and a
 * group button replays stored codes one after another with per-code delays. The shared isSendCood
 * flag drops new sends while one is running. mDialogIsShow keeps error alerts to one at a time.
 * Error dialogs cast the context to Activity and finish it, so the context must be an Activity.
 */
package com.norvidor.remotecontrol.communication;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Vibrator;
import android.widget.Toast;

import com.norvidor.remotecontrol.R;
import com.norvidor.remotecontrol.RemoteControlApplication;
import com.norvidor.remotecontrol.common.FileUtils;
import com.norvidor.remotecontrol.common.Settings;
import com.norvidor.remotecontrol.common.SharedPreferencesUnit;
import com.norvidor.remotecontrol.db.data.ButtonTable;
import com.norvidor.remotecontrol.db.data.ManageDevice;
import com.norvidor.remotecontrol.udpcommunication.Other;
import com.norvidor.remotecontrol.udpcommunication.ParseDataUnit;
import com.norvidor.remotecontrol.udpcommunication.SocketSendData;
import com.norvidor.remotecontrol.udpcommunication.UDPAccesser;

import java.io.File;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 *通讯模块
 *
 */

public class RemoteUnit {
	/**
	 * 是否正在发送红外数据
	 */
	private boolean isSendCood = false;
	
	/**
	 * 发送红外网络错误 提示框是否再显示
	 */
	private boolean mDialogIsShow = false;
		
	/**
	 *  全局上下文
	 */
	private Context mContext;
	
	/**
	 * 设备管理对象
	 */
	private ManageDevice mManageDevice;
	
	/**
	 * 等待进度对话框显示内容
	 */
	private String mDialogMessage;
	
	/**
	 * Only references are kept. The context is used later for dialogs, toasts, vibration and
	 * string lookup.
	 */
	public RemoteUnit(Context mContext, ManageDevice mManageDevice) {
		super();
		this.mContext = mContext;
		this.mManageDevice = mManageDevice;
	}
	
	/**
	 * 进入学习状态
	 * 
	 * @param deviceType
	 * @param studyResult
	 */
	public void enterStudyState(String deviceType,StudyResult studyResult){
		// A new task is created per call because an AsyncTask can execute only once. The listener
		// is attached before execute, since onPostExecute passes the learned code to it.
		EnterStudyStateTask enterStudyStateTask = new EnterStudyStateTask();
		enterStudyStateTask.addListener(studyResult);
		enterStudyStateTask.execute(deviceType);
	}
	/***
	 * 发送红外码
	 * 
	 * @param Code
	 * @param resultback
	 */
	public void sendRemoteCode(String Code,Result_Back resultback){
		// A null code only shows a toast. While any send or group send is running, the call is
		// silently dropped. The app-wide counter RemoteControlApplication.mIrSendCount is advanced
		// once per accepted send, so all retries of that send carry the same number.
		if (Code != null) {
			if (!isSendCood) {
				SendCodeTask sendCodeTask = new SendCodeTask(++RemoteControlApplication.mIrSendCount);
				sendCodeTask.addListener(resultback);
				sendCodeTask.execute(Code);
			}

		}else{
			Toast.makeText(mContext, mContext.getString(R.string.err_no_code), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 设置对话框内容
	 */
	public void setDialogMessage(String dialogMessage){
		mDialogMessage = dialogMessage;
	}
	
	/**
	 * The resource is resolved immediately, so a later locale change does not alter the stored
	 * message.
	 */
	public void setDialogMessage(int resId){
		mDialogMessage = mContext.getString(resId);
	}
	
	/**
	 * Shows a cancellable progress dialog, runs the enter-and-poll exchange in the background,
	 * then either reports an error status or hands the learned code to StudyResult.
	 */
	class EnterStudyStateTask extends AsyncTask<String, Void, String>{
		private ProgressDialog progressDialog;
		/**
		 * Written by the cancel button, the timeout thread and onPreExecute, and read by the
		 * background loop. Clearing it stops polling and makes onPostExecute ignore the result.
		 */
		private volatile boolean mStudy = false;
		private StudyResult studyResult;
		
		public void addListener(StudyResult studyResulte){
			studyResult = studyResulte;
		}
		
		private Timer mStudyTimer;
		/**
		 * Schedules a single 50000 ms (50 s) timeout on the Timer's own thread. It dismisses the
		 * dialog and clears mStudy, with the same effect as pressing cancel. The null check keeps
		 * repeated calls from stacking timers.
		 */
		private void startStudyTimer(final ProgressDialog progressDialog){
			if(mStudyTimer==null){
				mStudyTimer = new Timer();
				mStudyTimer.schedule(new TimerTask() {
					
					@Override
					public void run() {
						progressDialog.dismiss();					
						mStudy = false;
						closeStudyTimer();
					}
				}, 50000);
			}
		}
		
		/**
		 * Synchronized because the timer thread, the cancel click and onPostExecute may all call
		 * it. Nulling the field makes any later call a no-op.
		 */
		private synchronized void closeStudyTimer(){
			if(mStudyTimer!=null){
				mStudyTimer.cancel();
				mStudyTimer=null;
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mStudy = true;
			progressDialog = new ProgressDialog(mContext);
		    // Falls back to the built-in learning prompt when no message was set through
		    // setDialogMessage.
		    progressDialog.setMessage(mDialogMessage != null ? mDialogMessage : mContext.getString(R.string.send_study_code));
		    progressDialog.setCanceledOnTouchOutside(false);
		    progressDialog.setButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					progressDialog.dismiss();
					mStudy = false;
					closeStudyTimer();
				}
			});
			progressDialog.show();
		    startStudyTimer(progressDialog);
		}		

		@Override
		protected String doInBackground(String... params) {
			UDPAccesser mUdpAccesser = new UDPAccesser(mContext);
			DatagramSocket socket;
			try {
				// Up to three entry attempts, each on a new socket. A reply that is null or not
				// exactly 96 characters leads to the next attempt; after three, the result is
				// null.
				for (int i = 0; i < 3; i++) {
					if (mStudy) {
						// 发送进入红外学习状态
						socket = new DatagramSocket();
						SocketSendData socketSendData = mUdpAccesser
								.getSendData(socket, "6600",mManageDevice,
										params[0]);
						mUdpAccesser.sendAccesser(socket, socketSendData,
								mManageDevice, RemoteControlApplication.mServerList);

						String enterResult_study = mUdpAccesser.getResult(
								socket, mManageDevice, RemoteControlApplication.mServerList);
						// 关闭发送套接字
						socket.close();

						// A 96-character reply with status 0 and result 1002 starts polling. Any
						// other 96-character reply is returned as is, so onPostExecute reports its
						// status.
						if (enterResult_study != null
								&& enterResult_study.length() == 96) {
							// 电器返回true后，不断发送查询是否学习好
							if (ParseDataUnit.getStatus(enterResult_study) == 0
									&& ParseDataUnit.getResultRM(enterResult_study) == 1002) {

								// Polls every 500 ms with "6700" and no payload. Only a reply
								// longer than 96 characters whose result field is 1003 is
								// returned. Otherwise the loop runs until mStudy is cleared.
								// Control then falls back to the for loop, which sees mStudy false
								// and returns null.
								while (mStudy) {
									// 发送查询获取学习码
									DatagramSocket sendSocket_study = new DatagramSocket();
									SocketSendData socketSendData_study = mUdpAccesser
											.getSendData(sendSocket_study,
													"6700", mManageDevice, null);
									mUdpAccesser.sendAccesser(
											sendSocket_study,
											socketSendData_study, mManageDevice,
											RemoteControlApplication.mServerList);

									String studyResult = mUdpAccesser
											.getResult(sendSocket_study,
													mManageDevice,
													RemoteControlApplication.mServerList);
									sendSocket_study.close();

									if (studyResult != null
											&& studyResult.length() > 96) {
										// 判断是否成功
										if (ParseDataUnit.getResultRM(studyResult) == 1003) {
											// 进入成功
											return studyResult;
										}
									}
									try {
										// An interrupt is only printed, so polling continues at
										// the next check of mStudy.
										Thread.sleep(500);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}

								}
							} else {
								return enterResult_study;
							}

						}
					} else {
						return null;
					}
				}

			} catch (SocketException e) {
				e.printStackTrace();
				return null;
			}

			return null;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// When cancel or the timeout has already cleared mStudy, the dialog is gone and the
			// result is dropped without any message.
			if (mStudy) {
				progressDialog.dismiss();
				closeStudyTimer();
				if (result == null) {
					Toast.makeText(mContext, R.string.err_network, Toast.LENGTH_LONG)
							.show();
					// 提示-网络错误
				} else {
					// A nonzero status shows the mapped error and closes the activity on OK.
					// Otherwise everything from index 96 on is passed to the listener.
					if (ParseDataUnit.getStatus(result) != 0) {
						AlertDialog.Builder ad = new AlertDialog.Builder(
								mContext);
						ad.setMessage(Other.returnError(
								mContext, ParseDataUnit.getStatus(result)));
						ad.setPositiveButton(R.string.yes,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int id) {
										dialog.dismiss();
										((Activity)mContext).finish();
									}
								});
						ad.show();
					} else {
						studyResult.studySendSuccess(result.substring(96, result.length()));
					}

				}
			}
		}
	}
	
	/**
	 * Sends one stored code as "6500" with a caller-supplied send number. isSendCood is set on the
	 * UI thread before background work starts and cleared in onPostExecute.
	 */
	public class SendCodeTask extends AsyncTask<String, Void, String>{
		private int sendCount;
		private Result_Back resultBack;

		public void addListener(Result_Back listener) {
			resultBack = listener;
		}	
		
		public SendCodeTask(int sendCount){
			this.sendCount = sendCount;
		}
		
		private Vibrator mVibrator;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isSendCood = true;//发送红外数据判断标识
			// A 50 ms vibration runs only when the user preference enables it. mVibrator stays
			// null otherwise, which onPostExecute checks.
			if(SharedPreferencesUnit.getVibrat()){
				mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
				mVibrator.vibrate(50);
			}
			if (resultBack != null) {
				resultBack.start();
			}
		}		
		
		@Override
		protected String doInBackground(String... params) {
			UDPAccesser mUdpAccesser = new UDPAccesser(mContext);
			DatagramSocket socket;			
			try {
				// Three attempts with the same sendCount, each on a fresh socket. The first
				// 96-character reply is returned whatever its status; onPostExecute judges the
				// status.
				for (int i = 0; i < 3; i++) {
					// 发送遥控器红外码
					socket = new DatagramSocket();
					SocketSendData socketSendData = mUdpAccesser
							.getRemoteSendData(socket, "6500", sendCount,
									mManageDevice, params[0]);
					mUdpAccesser.sendAccesser(socket, socketSendData,
							mManageDevice, RemoteControlApplication.mServerList);

					String sendResult = mUdpAccesser.getResult(
							socket, mManageDevice, RemoteControlApplication.mServerList);
					socket.close();
					if (sendResult != null
							&& sendResult.length() == 96) {
						return sendResult;
					}
				}				
			} catch (SocketException e) {
				e.printStackTrace();
				return null;
			}	 
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);			

			// Vibration, the busy flag and resultBack.end() are reset before the result is
			// examined, so the UI is released on success and on failure.
			if (mVibrator != null) {
				mVibrator.cancel();
			}
			isSendCood = false;
			if (resultBack != null) {
				resultBack.end();
			}

			if (result == null) {
				Toast.makeText(mContext, R.string.err_network,
						Toast.LENGTH_LONG).show();
			} else {
				if (ParseDataUnit.getStatus(result) != 0) {
					// mDialogIsShow is shared by all tasks of this RemoteUnit, so back-to-back
					// failures produce one alert. The alert cannot be cancelled, so the flag is
					// reset only through OK.
					if (!mDialogIsShow) {
						mDialogIsShow = true;
						AlertDialog.Builder ad = new AlertDialog.Builder(mContext);
						ad.setMessage(Other.returnError(mContext,ParseDataUnit.getStatus(result)));
						ad.setCancelable(false);
						ad.setPositiveButton(R.string.yes,new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								mDialogIsShow = false;
								((Activity)mContext).finish();
							}
						});
						ad.show();
					}
					
				}
			}
		}
		
	}

	
	/**
	 * 发送群按钮
	 * 
	 * @param resultback
	 */
	public void groudButtonSend(ButtonTable irButton,Result_Back resultback){
		// Uses the same busy flag as sendRemoteCode, so a group send is dropped while a single
		// send is running, and the reverse.
		if (!isSendCood) {
			GroupButtonSendTask task = new GroupButtonSendTask();
			task.addListener(resultback);
			task.execute(irButton);
		}
	}
	
	/**
	 * start() is called on the UI thread before sending and end() after the result arrives,
	 * whether it succeeded or failed.
	 */
	public  interface Result_Back {
		public void start();
		public void end();
	}
	
	/**学习的内容返回接口*/
	public interface StudyResult{		
		public void studySendSuccess(String studyCode);
	}
			
	
	
	/**
	 * Sends the codes of a group button in order. Each code is read from a file, sent with up to
	 * three attempts, and preceded by its own delay.
	 */
	public class GroupButtonSendTask extends AsyncTask<ButtonTable, Void, String>{
		private Result_Back resultBack;
		/**
		 * Counts attempts for the current code; it is reset for each code.
		 */
		int repetCount = 0;
		
		long startSendTime;
		
		public void addListener(Result_Back listener){
			resultBack = listener;
		}

		private Vibrator mVibrator;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isSendCood = true;//发送红外数据判断标识
			if(SharedPreferencesUnit.getVibrat()){
				mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
				mVibrator.vibrate(50);
			}
			if (resultBack != null) {
				resultBack.start();
			}
		}
	
		@Override
		protected String doInBackground(ButtonTable... params) {
			ButtonTable irButton = params[0];
			// CustomIndex and SpaceTime are parallel comma-separated lists, where spaceTime[i] is
			// the delay in seconds before code i. An exception for one entry, for example a
			// missing or unparsable delay, is printed and the loop moves on to the next entry.
			String[] customIndexes = irButton.getCustomIndex().split(",");
			String[] spaceTime = irButton.getSpaceTime().split(",");
			String sendResult = null;
			UDPAccesser mUdpAccesser = new UDPAccesser(mContext);
			
			DatagramSocket socket;
			for (int i = 0; i < customIndexes.length; i++) {
				try {
					// startSendTime is taken just before the check, so the elapsed part is near
					// zero and the sleep is about the full delay. For example, "0.5" gives
					// (long)(0.5*1000) = 500 ms.
					startSendTime = System.currentTimeMillis();
					long sleepTime = (long)(Float.parseFloat(spaceTime[i])*1000);
					
					if((System.currentTimeMillis()-startSendTime)<sleepTime)
					{
						Thread.sleep(Math.abs(sleepTime-(System.currentTimeMillis()-startSendTime)));
					}
					// The code file lives under IR_DATA_PATH, in a folder named after the device
					// MAC, and is named as the button CODE, an underscore, and the custom index.
					String remoteBean = FileUtils.getCodeByFilePath(Settings.IR_DATA_PATH+File.separator+mManageDevice.getDeviceMac()+File.separator+ irButton.getCODE() +"_"+ customIndexes[i]);
						repetCount = 0;
						// One send number per code, shared by that code's three attempts.
						int sendCount = ++RemoteControlApplication.mIrSendCount;
						for (int j = 0; j < 3; j++) {
							repetCount++;							
							// 发送遥控器红外码
							socket = new DatagramSocket();
							SocketSendData socketSendData = mUdpAccesser
								.getRemoteSendData(socket, "6500", sendCount, mManageDevice,
										remoteBean);
							mUdpAccesser.sendAccesser(socket, socketSendData,
									mManageDevice, RemoteControlApplication.mServerList);

							sendResult = mUdpAccesser.getResult(
									socket, mManageDevice, RemoteControlApplication.mServerList);
							socket.close();
						
							// A 96-character reply with status 0 moves on to the next code. After
							// a third failed attempt, the last reply is returned at once and the
							// remaining codes are not sent.
							if (sendResult != null && sendResult.length() == 96) {
								if (ParseDataUnit.getStatus(sendResult) == 0) {
									break;
								}
							}
							if(repetCount==3){
								return sendResult;
							}
					}					
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
			// After every entry has been processed, the last reply received is returned, or null
			// if nothing was received.
			return sendResult;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (mVibrator != null) {
				mVibrator.cancel();
			}
			isSendCood = false;
			if (resultBack != null) {
				resultBack.end();
			}

			if (result == null) {
				Toast.makeText(mContext, R.string.err_network,
						Toast.LENGTH_LONG).show();
			} else {
				if (ParseDataUnit.getStatus(result) != 0) {	
					if (!mDialogIsShow) {
						mDialogIsShow = true;
						AlertDialog.Builder ad = new AlertDialog.Builder(mContext);
						ad.setMessage(Other.returnError(mContext,ParseDataUnit.getStatus(result)));
						ad.setCancelable(false);
						ad.setPositiveButton(R.string.yes,new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								mDialogIsShow = false;
								((Activity)mContext).finish();
							}
						});
						ad.show();
					}
				}
			}
		}

	}
	
}
