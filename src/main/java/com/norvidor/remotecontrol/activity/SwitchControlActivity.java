/*
 * Screen for one on/off switch device. It reads the device record held by the application, shows
 * its state on a trapezoid button, sends a "6600" order with a payload to toggle it and a "6500"
 * order to re-read it, both through SocketLinkAccesser, and writes the reply back into the shared
 * device record. While the screen is resumed, a background AutoRefresh loop scans the device's
 * timer string every few seconds. It posts the nearest upcoming on or off time to a Handler, which
 * draws that time as digit images and re-reads the switch when a timer minute arrives. A pop-up
 * time panel slides up when its button is pressed and slides back down when a touch lands outside
 * it.
 */
package com.norvidor.remotecontrol.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvidor.remotecontrol.R;
import com.norvidor.remotecontrol.RemoteControlApplication;
import com.norvidor.remotecontrol.common.CommonUnit;
import com.norvidor.remotecontrol.common.SharedPreferencesUnit;
import com.norvidor.remotecontrol.communication.SocketLinkAccesser;
import com.norvidor.remotecontrol.db.data.ManageDevice;
import com.norvidor.remotecontrol.db.data.TimerInfo;
import com.norvidor.remotecontrol.udpcommunication.Other;
import com.norvidor.remotecontrol.udpcommunication.ParseDataUnit;
import com.norvidor.remotecontrol.view.MMAlert;
import com.norvidor.remotecontrol.view.MyProgressDialog;
import com.norvidor.remotecontrol.view.OnSingleClickListener;
import com.norvidor.remotecontrol.view.TrapezoidImageButton;

import java.util.Date;

/**
 * 一路开关控制界面
 *
 */
public class SwitchControlActivity extends TitleActivity{

	private ManageDevice mLocalDeviceData;						//本地设备信息
	/**
	 * 0 draws the switch as off and any other value as on; changed only by a successful toggle or
	 * a refresh reply.
	 */
	private int mDeviceStatus;									//当前开关状态
	
	private SocketLinkAccesser mSocketLinkAccesser;	
	
	private RelativeLayout mTimeLayout;
	
	private FrameLayout mPupTimeLayout;
	
	private ImageView mHourMaxValue;
	private ImageView mHourMinValue;
	private ImageView mMinMaxValue;
	private ImageView mMinMinValue;
	
	private TextView mTimeState;
	
	private Button mSwitchOn;
	private Button mSwitchOff;
	private Button mPopUpTime;
	private Button mWranButton;
	
	private View mSwitchOnImg;
	
	private TrapezoidImageButton mControlSwitchButton;
	
	/**
	 * Non-null while the auto refresh loop is running; onPause interrupts it and sets it to null
	 * so the next onResume starts a fresh loop.
	 */
	private Thread	mReflshTimeThread; 
	
	private Animation mDownAnim;
	
	private Animation mUpAnim;
	
	/**
	 * Set for the whole toggle request so the on and off buttons ignore clicks until the end()
	 * callback clears it, keeping at most one toggle in flight.
	 */
	private boolean mSwitchInControl =  false;
	
	/**
	 * Stops dispatchTouchEvent from restarting the slide-down animation on every move or up event
	 * while it is already running.
	 */
	boolean mDownAnimStarting = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.switch_control_layout);
		
		mSocketLinkAccesser = new SocketLinkAccesser(this);
		
		// The device must be loaded before initView, which reads its name and status; views are
		// found before listeners and initView touch them.
		mLocalDeviceData = mApplication.getmControlDevice();
		mDeviceStatus = mLocalDeviceData.getSwitchStatus();
		
		setBackButtonVisble();
		
		findView();
		
		setLinstener();
		
		initView();
		
		initAnim();
	
		Log.i("time diff", "" + RemoteControlApplication.mTimeDiff);
		
	}
	
	private void findView() {
		mTimeLayout = (RelativeLayout) findViewById(R.id.time_bg);
		mPupTimeLayout = (FrameLayout) findViewById(R.id.btn_switch_time_layout);
		
		mHourMaxValue = (ImageView) findViewById(R.id.hour_max);
		mHourMinValue = (ImageView) findViewById(R.id.hour_min);
		mMinMaxValue = (ImageView) findViewById(R.id.min_max);
		mMinMinValue = (ImageView) findViewById(R.id.min_min);
		
		mTimeState = (TextView) findViewById(R.id.time_state);
		
		mSwitchOn = (Button) findViewById(R.id.btn_switch_on);
		mSwitchOff = (Button) findViewById(R.id.btn_switch_off);
		mPopUpTime = (Button) findViewById(R.id.btn_switch_time_pup);
		
		mWranButton = (Button) findViewById(R.id.btn_warn);
		
		mSwitchOnImg = findViewById(R.id.switch_on_image);
		
		mControlSwitchButton = (TrapezoidImageButton) findViewById(R.id.btn_control_switch);
	}

	private void setLinstener() {
		// Tapping the title opens the edit screen with the current device record as an extra.
		mTitleText.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SwitchControlActivity.this, EditDeviceActivty.class);
				intent.putExtra("INTENT_DEVICE", mLocalDeviceData);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(R.anim.roll_up, R.anim.roll);
			}
		});
			
		setRefreshButtonOnClick(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				refrshView();
			}
		});
		
		mSwitchOn.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				if(mSwitchInControl)
					return;
				// The on button only acts when the switch is off (0) and the off button only when
				// it is on (1), so a status other than 0 or 1 leaves the off button doing nothing.
				if(mDeviceStatus == 0)
					contrlSwitch();
			}
		});
		
		mSwitchOff.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				if(mSwitchInControl)
					return;
				
				if(mDeviceStatus == 1)
					contrlSwitch();
			}
		});
		
		mTimeLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SwitchControlActivity.this, TimeTaskActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(R.anim.roll_up, R.anim.roll);
			}
		});
		
		mPopUpTime.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				// The up animation's listener makes the panel visible at its start and hides the
				// pop-up button at its end.
				mPupTimeLayout.startAnimation(mUpAnim);
			}
		});
		
		mWranButton.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				// The warning dialog's selection callback is empty, so any choice just closes it.
				MMAlert.showAlert(SwitchControlActivity.this, 
						getString(R.string.swict_warn), 
						null, null, new MMAlert.OnAlertSelectId() {
							
							@Override
							public void onClick(int whichButton) {
								
							}
						}, null).show();
			}
		});
	}
	
	private void initAnim() {
		mDownAnim = AnimationUtils.loadAnimation(this,
				R.anim.down_anim);
		mUpAnim = AnimationUtils.loadAnimation(this,
				R.anim.up_anim);
		
		mDownAnim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				mDownAnimStarting = true;
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Reverses the up animation: the panel is hidden and the pop-up button shown
				// again.
				mDownAnimStarting = false;
				mPupTimeLayout.setVisibility(View.GONE);
				mPopUpTime.setVisibility(View.VISIBLE);
			}
		});
		
		mUpAnim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				mPupTimeLayout.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				mPopUpTime.setVisibility(View.GONE);
			}
		});
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) { 
		// Any touch event outside the visible panel starts the slide-down; the event still goes on
		// to super, so the touched view receives it too.
		if(mPupTimeLayout.getVisibility() == View.VISIBLE) {
			if(!inRangeOfView(mPupTimeLayout, ev)) {
				if(!mDownAnimStarting) {
					mPupTimeLayout.startAnimation(mDownAnim);
				}
			}
		}
		
		return super.dispatchTouchEvent(ev); 
	}
	
	/**
	 * Tests the event point against the view's rectangle, with the top-left corner taken from
	 * getLocationOnScreen and the edges counted as inside. For a view at (100,200) sized 300x150,
	 * a touch at (400,350) is inside and one at (401,350) is outside.
	 */
	private boolean inRangeOfView(View view, MotionEvent ev){
		int location[] = new int[2] ;
		view.getLocationOnScreen(location);
		int x = location[0];
		int y = location[1];
		return !(ev.getX() < x  ||
				ev.getX() > (x + view.getWidth()) ||
				ev.getY() < y ||
				ev.getY() > (y + view.getHeight()));
	}
	
	/**
	 * Built with the looper of the thread that constructs the activity, so handleMessage runs
	 * there and may touch views while AutoRefresh only posts messages.
	 */
	private Handler mTimeHandler = new MH_Time(Looper.myLooper()); 
	class MH_Time extends Handler
	{
		public MH_Time(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg)
		{
			Bundle bundle = msg.getData();
			int timeHour = bundle.getInt("timeHour");
			int timeMin = bundle.getInt("timeMin");
			int timeClose = bundle.getInt("timeClose");
			
			// timeClose 1 means the next event is an on time and 2 an off time. 0 means none was
			// found: only the label is cleared, and the digit images keep their last values.
			switch(timeClose) {
			case 1:
				mTimeState.setText(R.string.open_execution);
				setTimeHour(timeHour);
				setTimeMin(timeMin);
				break;
			case 2:
				mTimeState.setText(R.string.close_execution);
				setTimeHour(timeHour);
				setTimeMin(timeMin);
				break;
			default:
				mTimeState.setText(null);
				break;
			}
			// A timer's on or off minute has come: read the switch state again.
			if(bundle.getBoolean("refreshTime")) {
				refrshView();
			}
		}
	};
	
	private void contrlSwitch() {
		mSwitchInControl = true;
		int newStatus;
		String order;
		// The payload follows the current state: off sends "01000000" with target 1, and any other
		// state sends "00000000" with target 0.
		if(mDeviceStatus == 0) {
			newStatus = 1;
			order = "01000000";
		} else {
			newStatus = 0;
			order = "00000000";
		}
		mSocketLinkAccesser.socketLink(mLocalDeviceData, "6600", order, new SocketLinkAccesser.LinkReturn() {
			
			private Vibrator mVibrator;
			
			@Override
			public void success(String result) {
				// The status only changes on success; on failure the old status stays and end()
				// redraws it over the loading image.
				mDeviceStatus = newStatus;
				mLocalDeviceData.setSwitchStatus(mDeviceStatus);
				initView();
			}
			
			@Override
			public void start() {
				// A 50 ms vibration if enabled in preferences, and the button shows a loading
				// background until end() calls initView.
				if(SharedPreferencesUnit.getVibrat()) {
	        		mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);  
	        		mVibrator.vibrate(50);
				}
				
				mUIImageUnit.initUIBg(mControlSwitchButton,
						R.drawable.btn_switch_loading);
			}
			
			@Override
			public void fail(String result) {
				// The failure dialog closes the whole screen when confirmed.
				new AlertDialog.Builder(SwitchControlActivity.this)  
			    .setMessage(Other.returnError(SwitchControlActivity.this, ParseDataUnit.getStatus(result)))    
			    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {                      
			        @Override    
			        public void onClick(DialogInterface dialog, int id) {  
			        	dialog.dismiss();
			            finish();
			        }    
			    })    
			    .show();
			}
			
			@Override
			public void end() {
				// Stops any vibration, frees the buttons for the next toggle and repaints from
				// mDeviceStatus.
				if(mVibrator != null){
					mVibrator.cancel();
				}
				
				mSwitchInControl = false;
				initView();
			}
		});
	}
	
	private void initView() {
		setTitle(mLocalDeviceData.getDeviceName());
		
		// Status 0 shows the off image and hides the on indicator; every other value shows the on
		// image and the indicator.
		if(mDeviceStatus == 0) {
			mUIImageUnit.initUIBg(mControlSwitchButton,
					R.drawable.btn_switch_off);
			mSwitchOnImg.setVisibility(View.GONE);
		} else {
			mUIImageUnit.initUIBg(mControlSwitchButton,
					R.drawable.btn_switch_on);
			mSwitchOnImg.setVisibility(View.VISIBLE);
		}
	}
	
	private void refrshView() {
		// "6500" with no payload asks the device for its state; the progress dialog created in
		// start() is dismissed in end().
		mSocketLinkAccesser.socketLink(mLocalDeviceData, "6500", null, new SocketLinkAccesser.LinkReturn() {
			
			MyProgressDialog progressDialog;

			@Override
			public void success(String result) {
				parseLoginResult(result);
				initView();
			}
			
			@Override
			public void start() {
				progressDialog = MyProgressDialog.createDialog(SwitchControlActivity.this);
				progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
			}
			
			@Override
			public void fail(String result) {
				new AlertDialog.Builder(SwitchControlActivity.this)  
			    .setMessage(Other.returnError(SwitchControlActivity.this, ParseDataUnit.getStatus(result)))    
			    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {                      
			        @Override    
			        public void onClick(DialogInterface dialog, int id) {  
			        	dialog.dismiss();
			            finish();
			        }    
			    })    
			    .show();
			}
			
			@Override
			public void end() {
				progressDialog.dismiss();	
			}
		});
	}
	
	private void parseLoginResult(String loginResult) {
		// A null parse result leaves every field unchanged. Otherwise index 0 is the magic, 1 the
		// switch status (decimal), 2 the timer string, 4 the name and 6 the lock.
		String reuslt[] = ParseDataUnit.getLoginResult(loginResult);
		if(reuslt != null) {
			mDeviceStatus = Integer.parseInt(reuslt[1]);
			mLocalDeviceData.setMagic(reuslt[0]);
			mLocalDeviceData.setSwitchStatus(mDeviceStatus);
			mLocalDeviceData.setTimer(reuslt[2]);
			mLocalDeviceData.setDeviceName(reuslt[4]);
			mLocalDeviceData.setDeviceLock(reuslt[6]);
			// Stores the record back in the application so onResume and other screens see the
			// refreshed values.
			mApplication.setControlDevice(mLocalDeviceData);
		}
	}
	
	private String formatTime(int time) {
		return String.format("%02d", time);
	}
	
	private void setTimeHour(int hour) {
		// Splits a two-digit value into tens and ones images, e.g. 17 becomes digit 1 and digit 7.
		mUIImageUnit.initUIBg(mHourMaxValue, getImageTimeByHour(hour / 10));
		mUIImageUnit.initUIBg(mHourMinValue, getImageTimeByHour(hour % 10));
	}
	
	private void setTimeMin(int min) {
		mUIImageUnit.initUIBg(mMinMaxValue, getImageTimeByHour(min / 10));
		mUIImageUnit.initUIBg(mMinMinValue, getImageTimeByHour(min % 10));
	}
	
	private int getImageTimeByHour(int hour) {
		// Maps 0 to 9 to digit images; any other value, negative or above 9, falls back to
		// digit_0.
		int id = R.drawable.digit_0;
		switch(hour) {
		case 1:
			id = R.drawable.digit_1;
			break;
		case 2:
			id = R.drawable.digit_2;
			break;
		case 3:
			id = R.drawable.digit_3;
			break;
		case 4:
			id = R.drawable.digit_4;
			break;
		case 5:
			id = R.drawable.digit_5;
			break;
		case 6:
			id = R.drawable.digit_6;
			break;
		case 7:
			id = R.drawable.digit_7;
			break;
		case 8:
			id = R.drawable.digit_8;
			break;
		case 9:
			id = R.drawable.digit_9;
			break;
		}
		return id;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Interrupting makes the pending sleep throw, which the loop's catch turns into the end of
		// run().
		if(mReflshTimeThread != null){
			mReflshTimeThread.interrupt();
			mReflshTimeThread = null;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads the device from the application to pick up a record replaced there while this
		// screen was paused.
		mLocalDeviceData = mApplication.getmControlDevice();
		initView();
		if(mReflshTimeThread == null){
			mReflshTimeThread = new Thread(new AutoRefresh());
			mReflshTimeThread.start();
		}
	}
	
	class AutoRefresh extends Thread{
		/**
		 * The last timer minute that triggered a refresh, encoded by joining the hour, "0" and the
		 * minute, e.g. 8:05 gives 805. The loop passes about twenty times a minute, and this keeps
		 * each minute to one refresh.
		 */
		int doJobtime = 0;
		/**
		 * A sentinel above any valid hour, meaning no upcoming time has been picked yet.
		 */
		int errTime = 100;
		@Override
		public void run() {
			try {
				while(true){
					 int timeHour = errTime;
					 int timeMin = errTime;
					 int timeClose = 0;
					 boolean refreshTime = false;
					 
					
					 String[] nTimer;
					 String nT;
					 Date date = new Date();
					 // The day of the week as a number, 0 for Sunday, matched as a substring of
					 // the week text built for each timer.
					 int day = date.getDay();
					 int curentHours = date.getHours();
					 int curentMin = date.getMinutes();
					 // Element 0 holds the timer count and the timers follow in elements 1 to
					 // count.
					 nTimer = ParseDataUnit.gettimerStr(mLocalDeviceData.getTimer());
					 for(int i = 0; i < Integer.parseInt(nTimer[0]); i++){
						 nT = nTimer[i + 1];
						 TimerInfo timerDetail = ParseDataUnit.getTimeDetail(nT);
						 // Timer hours and minutes are stored as hexadecimal text.
						 int onHou = Integer.parseInt(timerDetail.getOn_hour(),16);
						 int onMin = Integer.parseInt(timerDetail.getOn_min(),16);
						 int offHou = Integer.parseInt(timerDetail.getOff_hour(),16);
						 int offMin = Integer.parseInt(timerDetail.getOff_min(),16);
						 String weeks = ParseDataUnit.getweekLan(timerDetail.getWeek(), SwitchControlActivity.this);
						 				 
						 // Only enabled timers ("01") whose week text has the one-shot marker or
						 // today's day number are considered.
						 if(timerDetail.getEnable().equals("01")){
							if(weeks.contains(getString(R.string.nerver)) || weeks.contains(String.valueOf(day))){
								if((onHou >= 0 && onHou < 24) && (onMin >= 0 && onMin < 60)){
									// A one-shot timer's on time counts only while its start flag
									// is "00"; repeating timers always count.
									if(timerDetail.getStart().equals("00") 
											|| !weeks.contains(getString(R.string.nerver))){
										// Shifts the timer's clock by the application's time
										// difference and converts it back to hour and minute
										// before comparing with the local time.
										long time = CommonUnit.changeDataToMill(onHou, onMin) - RemoteControlApplication.mTimeDiff;
										onHou = CommonUnit.getHourByMill(time);
										onMin = CommonUnit.getMinByMill(time);
										
										int onTime = onHou * 60 + onMin;
										int curentTime = curentHours * 60 + curentMin;
										// Keeps the earliest time that is not before now. At 9:30
										// (570), an on time of 10:15 (615) and an off time of 9:45
										// (585) give 9:45 with timeClose 2. On a tie the entry
										// checked later wins, so an equal off time replaces an on
										// time.
										if(onTime >= curentTime) {
											if(timeHour == errTime) {
												timeHour = onHou;
												timeMin = onMin;
												timeClose = 1;
											} else if(timeHour * 60 + timeMin >= onHou * 60 + onMin){
												timeHour = onHou;
												timeMin = onMin;
												timeClose = 1;
											}
										}
									
										// Matching the current minute for the first time raises
										// refreshTime, so the handler re-reads the switch after
										// the device has acted.
										if(curentHours == onHou && curentMin == onMin && doJobtime != Integer.parseInt(onHou+"0"+onMin)){	
											refreshTime = true;
											doJobtime = Integer.parseInt(onHou+"0"+onMin);
										} 
									}
								}
								// The same range check, one-shot rule ("done" flag) and
								// earliest-time selection apply to the off time.
								if((offHou >= 0 && offHou < 24) && (offMin >= 0 && offMin < 60)){
									if(timerDetail.getDone().equals("00") || 
											!weeks.contains(getString(R.string.nerver))){
										long time = CommonUnit.changeDataToMill(offHou, offMin) - RemoteControlApplication.mTimeDiff;
										offHou = CommonUnit.getHourByMill(time);
										offMin = CommonUnit.getMinByMill(time);
										
										int offTime = offHou * 60 + offMin;
										int curentTime = curentHours * 60 + curentMin;
										if(offTime >= curentTime) {
											if(timeHour == errTime) {
												timeHour = offHou;
												timeMin = offMin;
												timeClose = 2;
											} else if(timeHour * 60 + timeMin >= offHou * 60 + offMin){
												timeHour = offHou;
												timeMin = offMin;
												timeClose = 2;
											}
										}
										
										if(curentHours == offHou && curentMin == offMin && doJobtime != Integer.parseInt(offHou+"0"+offMin)){
											refreshTime = true;
											doJobtime = Integer.parseInt(offHou+"0"+offMin);
										}
									}
								}
								
							}
						}
					 }						
					
					// A message is sent on every pass, even with no timer found; it then carries
					// 100, 100 and timeClose 0.
					Message message = Message.obtain();
					Bundle bundle = new Bundle();
					bundle.putInt("timeHour", timeHour);
			 		bundle.putInt("timeMin", timeMin);
			 		bundle.putInt("timeClose", timeClose);
			        bundle.putBoolean("refreshTime", refreshTime);
			        message.setData(bundle);
			        mTimeHandler.sendMessage(message);
					sleep(3000);
				}
			} catch (Exception e) {
				// Any exception, including a timer string that fails to parse, ends the loop; a
				// new loop starts only after the next onPause and onResume.
				e.printStackTrace();
			}
		}
	}
}
