/*
 * Lets the user add or edit one timer entry of the current control device, with on and off times,
 * their enable dots and seven day buttons, then sends a rebuilt timer string to the device.
 * onCreate loads the device from the application, splits its timer string with ParseDataUnit and
 * fills the views through initTime. A new entry gets default times a few minutes ahead, and an
 * edited entry is read from the position given in the intent. Times are picked in
 * AlertTimeSelectActivity and come back through onActivityResult, while taps on the dots and day
 * buttons only change fields. On save, getTimeData encodes those fields into a hex record and
 * splices it into the stored timer string, saveTimeTask sends it with command "6800", and the
 * success callback stores the new timer on the device.
 */
package com.norvidor.remotecontrol.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvidor.remotecontrol.R;
import com.norvidor.remotecontrol.RemoteControlApplication;
import com.norvidor.remotecontrol.common.CommonUnit;
import com.norvidor.remotecontrol.communication.SocketLinkAccesser;
import com.norvidor.remotecontrol.db.data.ManageDevice;
import com.norvidor.remotecontrol.db.data.TimerInfo;
import com.norvidor.remotecontrol.udpcommunication.Other;
import com.norvidor.remotecontrol.udpcommunication.ParseDataUnit;
import com.norvidor.remotecontrol.view.MyProgressDialog;
import com.norvidor.remotecontrol.view.OnSingleClickListener;

import java.util.Date;

public class EditTimeTaskActivity extends TitleActivity {
	private Button mOpenTimeStateButton;
	private Button mCloseTimeStateButton;
	private TextView mOpenTime;
	private TextView mCloseTime;
	private Button mWeekOne;
	private Button mWeekTwo;
	private Button mWeekThree;
	private Button mWeekFour;
	private Button mWeekFive;
	private Button mWeekSix;
	private Button mWeekSeven;
	private Button mSaveButton;
	private ManageDevice mDeviceData;
	/**
	 * Timer string split by ParseDataUnit.gettimerStr; element 0 is parsed as the entry count in
	 * getTimeData, and initTime looks up the entry being edited at index mTimePosition.
	 */
	private String[] nTimer;
	/**
	 * Whether the on time is sent; when false, getTimeData sends the 0x1e/0x3e placeholders, and
	 * the dot shows point_2 for true and point_1 for false.
	 */
	private boolean mStartEnable = true;
	/**
	 * Same as mStartEnable, for the off time and its dot.
	 */
	private boolean mEndEnable = true;
	private String[] mDayLabels = new String[7];
	/**
	 * Per-day selection, index 0 for mWeekOne through 6 for mWeekSeven; set from mDayLabels in
	 * initTime, toggled by the day buttons and packed into the week byte by getTimeData.
	 */
	private boolean[] flags = new boolean[7];
	/**
	 * 1-based slot of the entry, from the INTENT_TIME_COUNT extra (0 when absent); it picks
	 * nTimer[mTimePosition] and the 16-character range used in getTimeData.
	 */
	private int mTimePosition;
	/**
	 * Timer string without device name and lock, built by getTimeData and written to the device
	 * object in the success callback.
	 */
	private String mUpdataTimer;
	/**
	 * Enable state of the entry; read from the stored entry when editing, left true when adding,
	 * sent as "01" or "00".
	 */
	private boolean mThisTimeEnable = true;
	/**
	 * Request codes for AlertTimeSelectActivity; onActivityResult uses them to choose which text
	 * view gets the picked time.
	 */
	private final int SELECT_START_TIME = 0;
	private final int SELECT_FINISH_TIME = 1;
	/**
	 * True when the intent asks for a new entry; getTimeData computes the entry count differently
	 * in that case.
	 */
	private boolean isAddNew;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_time_task_layout);
		setBackButtonVisble();

		mDeviceData = mApplication.getmControlDevice();
		mTimePosition = getIntent().getIntExtra("INTENT_TIME_COUNT", 0);
		nTimer = ParseDataUnit.gettimerStr(mDeviceData.getTimer());

		// Must run before initTime, which matches day labels from mDayLabels.
		initArray();
		findView();
		initViewBG();
		setListener();
		initTime();

		this.setTitle(R.string.edit_time_task);
	}

	private void findView() {
		mWeekOne = (Button) findViewById(R.id.week_one);
		mWeekTwo = (Button) findViewById(R.id.week_two);
		mWeekThree = (Button) findViewById(R.id.week_three);
		mWeekFour = (Button) findViewById(R.id.week_four);
		mWeekFive = (Button) findViewById(R.id.week_five);
		mWeekSix = (Button) findViewById(R.id.week_six);
		mWeekSeven = (Button) findViewById(R.id.week_seven);
		mOpenTimeStateButton = (Button) findViewById(R.id.open_time_state);
		mCloseTimeStateButton = (Button) findViewById(R.id.close_time_state);
		mSaveButton = (Button) findViewById(R.id.save_button);
		mOpenTime = (TextView) findViewById(R.id.open_time);
		mCloseTime = (TextView) findViewById(R.id.close_time);
	}

	private void initViewBG() {
		LinearLayout mInfoBG = (LinearLayout) findViewById(R.id.info_bg);
		LinearLayout mWeekBG = (LinearLayout) findViewById(R.id.week_bg);
		LinearLayout mOpenTimeBG = (LinearLayout) findViewById(R.id.open_time_bg);
		LinearLayout mCloseTimeBG = (LinearLayout) findViewById(R.id.close_time_bg);
		mUIImageUnit.initUIBg(mInfoBG, R.drawable.view_bg);
		mUIImageUnit.initUIBg(mWeekBG, R.drawable.edit_week_bg);
		mUIImageUnit.initUIBg(mOpenTimeBG, R.drawable.edit_set);
		mUIImageUnit.initUIBg(mCloseTimeBG, R.drawable.edit_set);
		mUIImageUnit.initUIBg(mSaveButton, R.drawable.save_selector);
		mUIImageUnit.initUIBg(mOpenTime, R.drawable.edit_time_bg);
		mUIImageUnit.initUIBg(mCloseTime, R.drawable.edit_time_bg);
	}

	private void initArray() {
		mDayLabels = getResources().getStringArray(R.array.array_date);
	}

	/**
	 * The two dot listeners flip mStartEnable and mEndEnable and swap the background; they leave
	 * the time text alone, so a disabled side keeps showing its time while getTimeData ignores it.
	 */
	private void setListener() {
		mOpenTimeStateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mStartEnable) {
					mUIImageUnit.initUIBg(mOpenTimeStateButton, R.drawable.point_1);
					mStartEnable = false;
				} else {
					mUIImageUnit.initUIBg(mOpenTimeStateButton, R.drawable.point_2);
					mStartEnable = true;
				}
			}
		});

		mCloseTimeStateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mEndEnable) {
					mUIImageUnit.initUIBg(mCloseTimeStateButton, R.drawable.point_1);
					mEndEnable = false;
				} else {
					mUIImageUnit.initUIBg(mCloseTimeStateButton, R.drawable.point_2);
					mEndEnable = true;
				}
			}
		});

		// The payload is built at click time, so the latest flags, times and dots are encoded.
		mSaveButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				saveTimeTask();
			}
		});

		// All seven day buttons follow the same toggle; mWeekOne is painted from the Monday label
		// in initWeeks and mWeekSeven from the Sunday label, and each button owns the flags index
		// of its position.
		mWeekOne.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (flags[0] == true) {
					mUIImageUnit.initUIBg(mWeekOne, R.drawable.edit_week_unselect);
					flags[0] = false;
				} else {
					mUIImageUnit.initUIBg(mWeekOne, R.drawable.edit_week_select);
					flags[0] = true;
				}
			}
		});

		mWeekTwo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (flags[1] == true) {
					mUIImageUnit.initUIBg(mWeekTwo, R.drawable.edit_week_unselect);
					flags[1] = false;
				} else {
					mUIImageUnit.initUIBg(mWeekTwo, R.drawable.edit_week_select);
					flags[1] = true;
				}
			}
		});

		mWeekThree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (flags[2] == true) {
					mUIImageUnit.initUIBg(mWeekThree, R.drawable.edit_week_unselect);
					flags[2] = false;
				} else {
					mUIImageUnit.initUIBg(mWeekThree, R.drawable.edit_week_select);
					flags[2] = true;
				}
			}
		});

		mWeekFour.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (flags[3] == true) {
					mUIImageUnit.initUIBg(mWeekFour, R.drawable.edit_week_unselect);
					flags[3] = false;
				} else {
					mUIImageUnit.initUIBg(mWeekFour, R.drawable.edit_week_select);
					flags[3] = true;
				}
			}

		});

		mWeekFive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (flags[4] == true) {
					mUIImageUnit.initUIBg(mWeekFive, R.drawable.edit_week_unselect);
					flags[4] = false;
				} else {
					mUIImageUnit.initUIBg(mWeekFive, R.drawable.edit_week_select);
					flags[4] = true;
				}
			}
		});

		mWeekSix.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (flags[5] == true) {
					mUIImageUnit.initUIBg(mWeekSix, R.drawable.edit_week_unselect);
					flags[5] = false;
				} else {
					mUIImageUnit.initUIBg(mWeekSix, R.drawable.edit_week_select);
					flags[5] = true;
				}
			}
		});

		mWeekSeven.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (flags[6] == true) {
					mUIImageUnit.initUIBg(mWeekSeven, R.drawable.edit_week_unselect);
					flags[6] = false;
				} else {
					mUIImageUnit.initUIBg(mWeekSeven, R.drawable.edit_week_select);
					flags[6] = true;
				}
			}
		});

		// Each time view opens the picker with its own request code so the result lands back in
		// the same view.
		mOpenTime.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				startToSelectTime(SELECT_START_TIME, mOpenTime);
			}
		});

		mCloseTime.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				startToSelectTime(SELECT_FINISH_TIME, mCloseTime);
			}
		});

	}

	/**
	 * Presets the picker with the time shown in selectText, split at the colon; when the text
	 * holds the "-- --" placeholder it presets the current time plus two minutes instead.
	 */
	private void startToSelectTime(int slectType, TextView selectText) {
		int curentHours, curentMin;
		Date date = new Date();
		curentHours = date.getHours();
		curentMin = date.getMinutes() + 2;
		// Example: at 23:59 the minute becomes 61, so it turns to 1 and the hour to 24, which
		// wraps to 0, giving 00:01.
		if (curentMin >= 60) {
			curentMin -= 60;
			curentHours++;
		}
		if (curentHours > 23) {
			curentHours = 0;
		}
		Intent intent = new Intent();
		if (!selectText.getText().toString().contains("-")) {
			String[] start_time_str_array = selectText.getText().toString().split(":");
			intent.putExtra("INTENT_HOUR", start_time_str_array[0]);
			intent.putExtra("INTENT_MIN", start_time_str_array[1]);
		} else {
			intent.putExtra("INTENT_HOUR", curentHours + "");
			intent.putExtra("INTENT_MIN", curentMin + "");
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(this, AlertTimeSelectActivity.class);
		startActivityForResult(intent, slectType);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker leaves the text unchanged; a picked time does not switch mStartEnable
		// or mEndEnable back on.
		if (resultCode == RESULT_OK) {
			String hour = data.getExtras().getString("INTENT_HOUR");
			String min = data.getExtras().getString("INTENT_MIN");
			switch (requestCode) {
			case SELECT_START_TIME:
				mOpenTime.setText(CommonUnit.toTime(Integer.parseInt(hour), Integer.parseInt(min)));
				break;
			case SELECT_FINISH_TIME:
				mCloseTime.setText(CommonUnit.toTime(Integer.parseInt(hour), Integer.parseInt(min)));
				break;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 提交数据
	 */
	private void saveTimeTask() {
		// getTimeData is evaluated before the request goes out, so mUpdataTimer is already set by
		// the time success stores it.
		SocketLinkAccesser socketLinkAccesser = new SocketLinkAccesser(EditTimeTaskActivity.this);
		socketLinkAccesser.socketLink(mDeviceData, "6800", getTimeData(), new SocketLinkAccesser.LinkReturn() {
			// Created in start and dismissed in end, so end depends on start having been called
			// first.
			MyProgressDialog progressDialog;

			@Override
			public void start() {
				progressDialog = MyProgressDialog.createDialog(EditTimeTaskActivity.this);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
			}

			@Override
			public void end() {
				progressDialog.dismiss();
			}

			@Override
			public void success(String result) {
				// Only the timer part goes back to the device object; name and lock are left as
				// they were.
				mDeviceData.setTimer(mUpdataTimer);
				mApplication.setControlDevice(mDeviceData);
				finish();
				overridePendingTransition(0, R.anim.scale_down_in);
			}

			@Override
			public void fail(String result) {
				// The message comes from the status parsed out of the reply; confirming opens
				// MenuActivity and closes this screen instead of returning to the editor.
				new AlertDialog.Builder(EditTimeTaskActivity.this).setMessage(Other.returnError(EditTimeTaskActivity.this, ParseDataUnit.getStatus(result)))
						.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								Intent intent = new Intent();
								intent.setClass(EditTimeTaskActivity.this, MenuActivity.class);
								startActivity(intent);
								finish();
							}
						}).show();
			}
		});
	}

	private void initTime() {
		String mTimeCycle = "";
		String thisTimer;

		// Add mode is chosen only when the INTENT_TIME_ADD extra equals "INTENT_ADD_TIME"; any
		// other value edits the entry at mTimePosition.
		if (getIntent().getStringExtra("INTENT_TIME_ADD").equals("INTENT_ADD_TIME")) {
			isAddNew = true;
			int CurentHours, CurentMin;
			Date date = new Date();
			CurentHours = date.getHours();
			// A new timer defaults to switching on 2 minutes and off 7 minutes from now. When the
			// minute passes 59 it drops by 60 and the hour advances, and hour 24 wraps
			// to 0.
			CurentMin = date.getMinutes() + 2;
			if (CurentMin >= 60) {
				CurentMin -= 60;
				CurentHours++;
			}
			if (CurentHours > 23) {
				CurentHours = 0;
			}
			// Example: at 23:55 the on time shows 23:57, while the off minute reaches 62, becomes
			// 2 with hour 24 wrapping to 0, and shows 00:02.
			int OffHours, OffMin;
			OffHours = date.getHours();
			OffMin = date.getMinutes() + 7;
			if (OffMin >= 60) {
				OffMin -= 60;
				OffHours++;
			}
			if (OffHours > 23) {
				OffHours = 0;
			}

			mOpenTime.setText(CommonUnit.toTime(CurentHours, CurentMin));
			mCloseTime.setText(CommonUnit.toTime(OffHours, OffMin));
		} else {
			isAddNew=false;
			thisTimer = nTimer[mTimePosition];
			TimerInfo timerDetail = ParseDataUnit.getTimeDetail(thisTimer);
			// Any enable value other than 1 counts as disabled.
			if (Integer.parseInt(timerDetail.getEnable()) == 1) {
				mThisTimeEnable = true;
			} else {
				mThisTimeEnable = false;
			}

			// Stored fields are hex, so "0c" reads as 12.
			int onHou = Integer.parseInt(timerDetail.getOn_hour(), 16);
			int onMin = Integer.parseInt(timerDetail.getOn_min(), 16);
			int offHou = Integer.parseInt(timerDetail.getOff_hour(), 16);
			int offMin = Integer.parseInt(timerDetail.getOff_min(), 16);
			// Out-of-range values mark that side as unset: the 0x1e hour and 0x3e minute that
			// getTimeData writes for a disabled side read back as 30 and 62, fail this check and
			// show "-- --".
			if (onHou >= 0 && onHou <= 24 && onMin >= 0 && onMin <= 59) {
				mStartEnable = true;
				// Subtracting mTimeDiff turns the stored time into the shown one; getTimeData adds
				// the same offset back when saving.
				long onTime = CommonUnit.changeDataToMill(onHou, onMin) - RemoteControlApplication.mTimeDiff;
				onHou = CommonUnit.getHourByMill(onTime);
				onMin = CommonUnit.getMinByMill(onTime);
				mOpenTime.setText(CommonUnit.toTime(onHou, onMin));
			} else {
				mStartEnable = false;
				mOpenTime.setText("-- --");
			}

			if (offHou >= 0 && offHou <= 24 && offMin >= 0 && offMin <= 59) {
				mEndEnable = true;
				long offTime = CommonUnit.changeDataToMill(offHou, offMin) - RemoteControlApplication.mTimeDiff;
				offHou = CommonUnit.getHourByMill(offTime);
				offMin = CommonUnit.getMinByMill(offTime);
				mCloseTime.setText(CommonUnit.toTime(offHou, offMin));
			} else {
				mEndEnable = false;
				mCloseTime.setText("-- --");
			}

			// getweekLan turns the week byte into day labels; initWeeks paints buttons from the
			// *_mini strings while the loop below sets flags from mDayLabels, so both resources
			// must carry matching labels for highlight and flags to agree.
			mTimeCycle = ParseDataUnit.getweekLan(timerDetail.getWeek() ,this);

			initWeeks(mTimeCycle);
		}

		// In add mode mTimeCycle stays empty, so every day starts unselected. Depends on initArray
		// having filled mDayLabels with the seven day labels in button order.
		for (int i = 0; i < 7; i++) {
			if (mTimeCycle.contains(mDayLabels[i])) {
				flags[i] = true;
			} else {
				flags[i] = false;
			}
		}

		// point_2 marks an enabled side, matching the toggle listeners.
		if (mStartEnable) {
			mUIImageUnit.initUIBg(mOpenTimeStateButton, R.drawable.point_2);
		} else {
			mUIImageUnit.initUIBg(mOpenTimeStateButton, R.drawable.point_1);
		}

		if (mEndEnable) {
			mUIImageUnit.initUIBg(mCloseTimeStateButton, R.drawable.point_2);
		} else {
			mUIImageUnit.initUIBg(mCloseTimeStateButton, R.drawable.point_1);
		}
	}

	/**
	 * Only paints backgrounds and leaves flags to initTime; it runs only in edit mode, so when
	 * adding, the day buttons keep their layout backgrounds.
	 */
	private void initWeeks(String mTimeCycle) {
		if (mTimeCycle.contains(getString(R.string.monday_mini))) {
			mUIImageUnit.initUIBg(mWeekOne, R.drawable.edit_week_select);
		} else {
			mUIImageUnit.initUIBg(mWeekOne, R.drawable.edit_week_unselect);
		}
		if (mTimeCycle.contains(getString(R.string.tuesday_mini))) {
			mUIImageUnit.initUIBg(mWeekTwo, R.drawable.edit_week_select);
		} else {
			mUIImageUnit.initUIBg(mWeekTwo, R.drawable.edit_week_unselect);
		}
		if (mTimeCycle.contains(getString(R.string.wednesday_mini))) {
			mUIImageUnit.initUIBg(mWeekThree, R.drawable.edit_week_select);
		} else {
			mUIImageUnit.initUIBg(mWeekThree, R.drawable.edit_week_unselect);
		}
		if (mTimeCycle.contains(getString(R.string.thursday_mini))) {
			mUIImageUnit.initUIBg(mWeekFour, R.drawable.edit_week_select);
		} else {
			mUIImageUnit.initUIBg(mWeekFour, R.drawable.edit_week_unselect);
		}
		if (mTimeCycle.contains(getString(R.string.friday_mini))) {
			mUIImageUnit.initUIBg(mWeekFive, R.drawable.edit_week_select);
		} else {
			mUIImageUnit.initUIBg(mWeekFive, R.drawable.edit_week_unselect);
		}
		if (mTimeCycle.contains(getString(R.string.saturday_mini))) {
			mUIImageUnit.initUIBg(mWeekSix, R.drawable.edit_week_select);
		} else {
			mUIImageUnit.initUIBg(mWeekSix, R.drawable.edit_week_unselect);
		}
		if (mTimeCycle.contains(getString(R.string.sunday_mini))) {
			mUIImageUnit.initUIBg(mWeekSeven, R.drawable.edit_week_select);
		} else {
			mUIImageUnit.initUIBg(mWeekSeven, R.drawable.edit_week_unselect);
		}
	}

	/**
	 * Builds the payload: a header with the entry count, the timer body with this entry's record
	 * spliced in, then the encoded device name and lock; the part before name and lock is also
	 * kept in mUpdataTimer.
	 */
	private String getTimeData() {
		TimerInfo timerDetail = new TimerInfo();

		if (mThisTimeEnable) {
			timerDetail.setEnable("01");
		} else {
			timerDetail.setEnable("00");
		}

		// Index 7 is never set and stays 0.
		int[] weekDay = new int[8];
		for (int i = 0; i < 7; i++) {
			if (flags[i]) {
				weekDay[i] = 1;
			} else {
				weekDay[i] = 0;
			}
		}
		// From high bit to low: a fixed 0, Saturday down to Monday, then Sunday in bit 0. Example:
		// Monday and Sunday give "00000011", value 3; Monday alone gives "00000010", value 2.
		String week = Other.to16(Integer.parseInt("0" + weekDay[5] + weekDay[4] + weekDay[3] + weekDay[2] + weekDay[1] + weekDay[0] + weekDay[6], 2));
		timerDetail.setWeek(week);

		// Placeholders sent for a disabled or unset side; initTime reads them back as out of
		// range.
		int startHour = 0x1e;
		int startMin = 0x3e;
		int endHour = 0x1e;
		int endMin = 0x3e;

		// Uses the text only when the side is enabled and not the placeholder; the text is split
		// at the colon, and adding mTimeDiff reverses the subtraction done in initTime.
		if (mStartEnable && !mOpenTime.getText().toString().contains("-")) {
			String start_time_str = mOpenTime.getText().toString();
			String[] start_time_str_array = start_time_str.split(":");
			long time = CommonUnit.changeDataToMill(Integer.parseInt(start_time_str_array[0]), Integer.parseInt(start_time_str_array[1])) + RemoteControlApplication.mTimeDiff;
			startHour = CommonUnit.getHourByMill(time);
			startMin = CommonUnit.getMinByMill(time);
		}
		timerDetail.setOn_hour(Other.to16(startHour));
		timerDetail.setOn_min(Other.to16(startMin));
		if (mEndEnable && !mCloseTime.getText().toString().contains("-")) {
			String finish_time_str = mCloseTime.getText().toString();
			String[] finish_time_str_array = finish_time_str.split(":");
			long time = CommonUnit.changeDataToMill(Integer.parseInt(finish_time_str_array[0]), Integer.parseInt(finish_time_str_array[1]))
					+ RemoteControlApplication.mTimeDiff;
			endHour = CommonUnit.getHourByMill(time);
			endMin = CommonUnit.getMinByMill(time);
		}
		timerDetail.setOff_hour(Other.to16(endHour));
		timerDetail.setOff_min(Other.to16(endMin));

		// Drops the first eight characters of the stored timer, the header this method rebuilds,
		// which is eight characters long when the count has one digit.
		String timeEn = mDeviceData.getTimer().substring(8, mDeviceData.getTimer().length());
		// The range passed to insertData is (mTimePosition - 1) * 16 to mTimePosition * 16, so
		// with 1-based positions each entry takes 16 characters; position 2 gives 16 to 32.
		String newtimer = Other.insertData(timerDetail.getTimer(), (mTimePosition - 1) * 16, mTimePosition * 16, timeEn);
		int ccount;
		if (isAddNew) {
			// Reduces to mTimePosition: with 3 stored entries and position 4, 3 + (4 - 3) = 4.
			// Editing keeps the stored count.
			ccount=Integer.parseInt(nTimer[0]) + (mTimePosition - Integer.parseInt(nTimer[0]));
		}else {
			ccount=Integer.parseInt(nTimer[0]);
		}
		// Kept without name and lock so the success callback can store just the timer string.
		mUpdataTimer="0" + ccount + "000000" + newtimer;
		return mUpdataTimer + Other.deviceNameTo(mDeviceData.getDeviceName()) + mDeviceData.getDeviceLock();
	}

}
