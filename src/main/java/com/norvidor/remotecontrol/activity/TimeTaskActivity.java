/*
 * Lists the timer tasks stored on the controlled device and lets the user add, edit, delete,
 * enable or disable them, or reload them from the device. parseTimeToList splits the device's
 * timer string into mTimeList, which the inner adapter shares by reference, so each reload clears
 * and refills that one list and then notifies the adapter. Deletes and enable toggles both rebuild
 * the whole timer string into mNewTimeString and send it with command "6800" through deleteTime.
 * That string is stored back only on success. Refresh sends "6500" and re-reads the whole reply.
 */
package com.norvidor.remotecontrol.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvidor.remotecontrol.R;
import com.norvidor.remotecontrol.RemoteControlApplication;
import com.norvidor.remotecontrol.common.CommonUnit;
import com.norvidor.remotecontrol.common.UIImageUnit;
import com.norvidor.remotecontrol.communication.SocketLinkAccesser;
import com.norvidor.remotecontrol.db.data.ManageDevice;
import com.norvidor.remotecontrol.db.data.TimerInfo;
import com.norvidor.remotecontrol.udpcommunication.Other;
import com.norvidor.remotecontrol.udpcommunication.ParseDataUnit;
import com.norvidor.remotecontrol.view.MyProgressDialog;
import com.norvidor.remotecontrol.view.OnSingleClickListener;

import java.util.ArrayList;
import java.util.List;

public class TimeTaskActivity extends TitleActivity {
	/**
	 * Device being controlled; read from the application in onCreate and again in onResume, and
	 * written back to the application after each successful change.
	 */
	private ManageDevice mDeviceData;

	private TimeTaskAdapter mTimeTaskAdapter;

	/**
	 * One raw timer entry string per task, in device order; the adapter holds this same list
	 * object, so it must be cleared and refilled, never replaced.
	 */
	private List<String> mTimeList = new ArrayList<String>();
	private Button mAddTimeButton;
	private ListView mTimeListView;
	private UIImageUnit mUiImageUnit;
	private SocketLinkAccesser mSocketLinkAccesser;
	/**
	 * Header plus timer entries, built by getDeleteNewsTime or getChageTime just before a send;
	 * the success callback in deleteTime stores it, so it must be set before every deleteTime
	 * call.
	 */
	private String mNewTimeString;

	/**
	 * Timer count from the first field of the timer string; the next free 1-based index is mCount
	 * + 1.
	 */
	private int mCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate must run first: TitleActivity builds the title frame there, and its
		// setContentView override inflates this layout into that frame.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.time_task_layout);

		mUiImageUnit = new UIImageUnit(this);
		mSocketLinkAccesser = new SocketLinkAccesser(this);
		mDeviceData = mApplication.getmControlDevice();

		setBackButtonVisble();
		setTitle(R.string.time_task);
		// Views must be found before setListener attaches to them, and the list must be filled
		// before the adapter is built on it.
		findView();
		setListener();
		parseTimeToList(mDeviceData.getTimer());
		mTimeTaskAdapter = new TimeTaskAdapter(mTimeList);
		mTimeListView.setAdapter(mTimeTaskAdapter);
	}

	private void findView() {
		mAddTimeButton = (Button) findViewById(R.id.time_task_add);
		mTimeListView = (ListView) findViewById(R.id.time_listview);
	}

	private void setListener() {
		setRefreshButtonOnClick(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				refreshTimeTask();
			}
		});

		mAddTimeButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// Example: with 8 tasks newCount is 9, so the toast shows and no editor opens;
				// with 7 tasks, index 8 is opened as a new entry.
				int newCount = mCount + 1;
				if (newCount > 8) {
					Toast.makeText(TimeTaskActivity.this, R.string.error_max_7_count_list, Toast.LENGTH_LONG).show();
					return;
				}
				toEditTimeActivity(newCount, true);
			}
		});

		mTimeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions are 0-based, while the editor and the timer string use 1-based
				// indices.
				toEditTimeActivity(position + 1, false);
			}
		});

		mTimeListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				new AlertDialog.Builder(TimeTaskActivity.this).setMessage(R.string.del_this_task)
						.setPositiveButton(R.string.yes, new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The payload is built when the user confirms, from the device's
								// timer string at that moment.
								String news = getDeleteNewsTime(position + 1);
								deleteTime(news);
							}
						}).setNegativeButton(R.string.cancel, null).show();
				// Returning true consumes the long press, so the item click does not also open the
				// editor.
				return true;
			}
		});

	}

	/**
	 * Opens the editor for 1-based index timeCount; the INTENT_TIME_ADD extra tells it whether the
	 * index is a new slot or an existing entry.
	 */
	private void toEditTimeActivity(int timeCount, boolean newTime) {
		Intent intent = new Intent();
		intent.setClass(this, EditTimeTaskActivity.class);
		if (newTime)
			intent.putExtra("INTENT_TIME_ADD", "INTENT_ADD_TIME");
		else
			intent.putExtra("INTENT_TIME_ADD", "INTENT_CHANGE_TIME");

		// If EditTimeTaskActivity is already in the task, FLAG_ACTIVITY_CLEAR_TOP closes the
		// activities above it rather than stacking another copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("INTENT_TIME_COUNT", timeCount);
		startActivity(intent);
		overridePendingTransition(R.anim.roll_up, R.anim.roll);
	}

	/**
	 * Sends order, a full timer payload, with command "6800"; it serves both deletes and enable
	 * toggles. A progress dialog runs between start and end. On success the device record takes
	 * mNewTimeString and the list is rebuilt. On failure an error dialog appears whose button
	 * opens MenuActivity and finishes this screen.
	 */
	private void deleteTime(String order) {
		mSocketLinkAccesser.socketLink(mDeviceData, "6800", order,
				new SocketLinkAccesser.LinkReturn() {
					MyProgressDialog progressDialog;

					@Override
					public void start() {
						progressDialog = MyProgressDialog.createDialog(TimeTaskActivity.this);
						progressDialog.setCanceledOnTouchOutside(false);
						progressDialog.show();
					}

					@Override
					public void end() {
						progressDialog.dismiss();
					}

					@Override
					public void success(String result) {
						mDeviceData.setTimer(mNewTimeString);
						mApplication.setControlDevice(mDeviceData);
						parseTimeToList(mNewTimeString);
						mTimeTaskAdapter.notifyDataSetChanged();
					}

					@Override
					public void fail(String result) {
						new AlertDialog.Builder(TimeTaskActivity.this)
								.setMessage(Other.returnError(TimeTaskActivity.this, ParseDataUnit.getStatus(result)))
								.setPositiveButton(R.string.yes, new android.content.DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.dismiss();
										Intent intent = new Intent();
										intent.setClass(TimeTaskActivity.this, MenuActivity.class);
										startActivity(intent);
										finish();
									}
								}).show();
					}
				});
	}

	/**
	 * Asks the device for its current state with command "6500" and no payload; a reply replaces
	 * the stored magic, timers, name and lock and redraws the list. Failure is handled as in
	 * deleteTime.
	 */
	private void refreshTimeTask() {
		mSocketLinkAccesser.socketLink(mDeviceData, "6500", null, new SocketLinkAccesser.LinkReturn() {
			MyProgressDialog progressDialog;

			@Override
			public void start() {
				progressDialog = MyProgressDialog.createDialog(TimeTaskActivity.this);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
			}

			@Override
			public void end() {
				progressDialog.dismiss();
			}

			@Override
			public void success(String result) {
				parseLoginResult(result);
				mTimeTaskAdapter.notifyDataSetChanged();
			}

			@Override
			public void fail(String result) {
				new AlertDialog.Builder(TimeTaskActivity.this)
						.setMessage(Other.returnError(TimeTaskActivity.this, ParseDataUnit.getStatus(result)))
						.setPositiveButton(R.string.yes, new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								Intent intent = new Intent();
								intent.setClass(TimeTaskActivity.this, MenuActivity.class);
								startActivity(intent);
								finish();
							}
						}).show();
			}
		});
	}

	/**
	 * Stores magic, timers, device name and lock from the device reply.
	 */
	private void parseLoginResult(String reuslt) {
		// Only fields 0, 2, 4 and 6 of the parsed reply are used; a null parse leaves the device
		// record and the list untouched.
		String[] loginResult = ParseDataUnit.getLoginResult(reuslt);
		if (loginResult != null) {
			mDeviceData.setMagic(loginResult[0]);
			mDeviceData.setTimer(loginResult[2]);
			mDeviceData.setDeviceName(loginResult[4]);
			mDeviceData.setDeviceLock(loginResult[6]);
			mApplication.setControlDevice(mDeviceData);
			parseTimeToList(mDeviceData.getTimer());
		}
	}

	/**
	 * Builds the payload that removes the entry at 1-based deletePostion. The first 8 characters
	 * are dropped as the header, the 16-character slot at that index goes to Other.insertData with
	 * an empty replacement, and a new TimerInfo's timer string is appended. Example: deleting
	 * index 2 of 3 targets body characters 16 to 32, and the new header is "0" + 2 + "000000" =
	 * "02000000".
	 */
	private String getDeleteNewsTime(int deletePostion) {
		String timer = mDeviceData.getTimer();
		String timeEn = timer.substring(8, timer.length());
		String timer2 = Other.insertData("", (deletePostion - 1) * 16, deletePostion * 16, timeEn)
				+ (new TimerInfo().getTimer());
		String ccount = mCount-1  + "";
		// The header is 8 characters only while the count has one digit, which the substring(8) on
		// the next build relies on.
		mNewTimeString = "0" + ccount + "000000" + timer2;
		// The encoded device name and the lock follow the timers in the sent payload but are kept
		// out of mNewTimeString.
		return mNewTimeString + Other.deviceNameTo(mDeviceData.getDeviceName()) + mDeviceData.getDeviceLock();

	}

	/**
	 * Fills the list from the timer string; its first field is the timer count.
	 */
	private void parseTimeToList(String timer) {
		// mCount and the loop bound both come from nTimer[0] read as decimal, and the entries
		// start at nTimer[1]; a count larger than the number of entries present throws.
		String[] nTimer = ParseDataUnit.gettimerStr(timer);
		// Cleared in place because the adapter holds this list object.
		mTimeList.clear();
		mCount = Integer.parseInt(nTimer[0]);
		for (int i = 0; i < Integer.parseInt(nTimer[0]); i++) {
			mTimeList.add(nTimer[i + 1]);
		}
	}
	
	/**
	 * Builds the payload that replaces the entry at 1-based postion with replaceTime and keeps the
	 * count. Example: postion 1 targets body characters 0 to 16 after the 8-character header is
	 * stripped.
	 */
	private String getChageTime(int postion, String replaceTime) {
		String timer = mDeviceData.getTimer();
		String timeEn = timer.substring(8, timer.length());
		String timer2 = Other.insertData(replaceTime, (postion - 1) * 16, postion * 16, timeEn);
		int ccount = mCount;
		mNewTimeString = "0" + ccount + "000000" + timer2;
		return mNewTimeString + Other.deviceNameTo(mDeviceData.getDeviceName()) + mDeviceData.getDeviceLock();

	}

	/**
	 * Binds each raw timer entry to a row showing the enable switch, the on and off times, their
	 * run states and the selected weekdays.
	 */
	class TimeTaskAdapter extends BaseAdapter {
		private List<String> dateList;

		public TimeTaskAdapter(List<String> dateList) {
			this.dateList = dateList;
		}

		@Override
		public int getCount() {
			return dateList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the entry string.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are inflated once and then reused; the ViewHolder kept in the tag saves
			// repeated findViewById calls.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.time_task_item_layout, null);
				viewHolder.openState = (Button) convertView.findViewById(R.id.open_state);
				viewHolder.openTime = (TextView) convertView.findViewById(R.id.open_time);
				viewHolder.closeTime = (TextView) convertView.findViewById(R.id.close_time);
				viewHolder.openTimeState = (TextView) convertView.findViewById(R.id.open_run_state);
				viewHolder.closeTimeState = (TextView) convertView.findViewById(R.id.close_run_state);
				viewHolder.weekOne = (TextView) convertView.findViewById(R.id.week_one);
				viewHolder.weekTwo = (TextView) convertView.findViewById(R.id.week_two);
				viewHolder.weekThree = (TextView) convertView.findViewById(R.id.week_three);
				viewHolder.weekFour = (TextView) convertView.findViewById(R.id.week_four);
				viewHolder.weekFive = (TextView) convertView.findViewById(R.id.week_five);
				viewHolder.weekSix = (TextView) convertView.findViewById(R.id.week_six);
				viewHolder.weekSeven = (TextView) convertView.findViewById(R.id.week_seven);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Parsed on every bind, so the TimerInfo captured by the toggle listener below matches
			// the row's current entry.
			final TimerInfo timerDetail = ParseDataUnit.getTimeDetail(dateList.get(position));
			if (timerDetail.getEnable().equals("01"))
				mUiImageUnit.initUIBg(viewHolder.openState, R.drawable.time_on);
			else
				mUiImageUnit.initUIBg(viewHolder.openState, R.drawable.time_off);
			// Hour and minute fields are hex: "0A" gives 10 and "1E" gives 30. A value outside
			// 0-23 or 0-59 shows dashes and skips the run-state text for that time.
			int onHou = Integer.parseInt(timerDetail.getOn_hour(), 16);
			int onMin = Integer.parseInt(timerDetail.getOn_min(), 16);
			int offHou = Integer.parseInt(timerDetail.getOff_hour(), 16);
			int offMin = Integer.parseInt(timerDetail.getOff_min(), 16);
			if (onHou >= 0 && onHou < 24 && onMin >= 0 && onMin < 60) {
				// The device time is shifted by RemoteControlApplication.mTimeDiff before display,
				// then split back into hour and minute.
				long onTime = CommonUnit.changeDataToMill(onHou, onMin) - RemoteControlApplication.mTimeDiff;;
				viewHolder.openTime.setText(CommonUnit.toTime(CommonUnit.getHourByMill(onTime), CommonUnit.getMinByMill(onTime)));
			}
			else
				viewHolder.openTime.setText("--  --");
			if (offHou >= 0 && offHou < 24 && offMin >= 0 && offMin < 60){
				long offTime = CommonUnit.changeDataToMill(offHou, offMin) - RemoteControlApplication.mTimeDiff;;
				viewHolder.closeTime.setText(CommonUnit.toTime(CommonUnit.getHourByMill(offTime), CommonUnit.getMinByMill(offTime)));
			}
			else
				viewHolder.closeTime.setText("--  --");
			String weeks = ParseDataUnit.getweekLan(timerDetail.getWeek(), TimeTaskActivity.this);
			// When the localized week text contains the R.string.nerver text, a false stat() or
			// done() shows run_finish; otherwise a false flag shows running. A true flag shows
			// unrunn in both cases.
			if (weeks.contains(getString(R.string.nerver))) {
				if (onHou >= 0 && onHou < 24 && onMin >= 0 && onMin < 60) {
					if (timerDetail.stat())
						viewHolder.openTimeState.setText(R.string.unrunn);
					else
						viewHolder.openTimeState.setText(R.string.run_finish);
				}
				if (offHou >= 0 && offHou < 24 && offMin >= 0 && offMin < 60) {
					if (timerDetail.done())
						viewHolder.closeTimeState.setText(R.string.unrunn);
					else
						viewHolder.closeTimeState.setText(R.string.run_finish);
				}
			} else {
				if (onHou >= 0 && onHou < 24 && onMin >= 0 && onMin < 60) {
					if (timerDetail.stat())
						viewHolder.openTimeState.setText(R.string.unrunn);
					else
						viewHolder.openTimeState.setText(R.string.running);
				}
				if (offHou >= 0 && offHou < 24 && offMin >= 0 && offMin < 60) {
					if (timerDetail.done())
						viewHolder.closeTimeState.setText(R.string.unrunn);
					else
						viewHolder.closeTimeState.setText(R.string.running);
				}
			}

			// Each weekday cell is highlighted when the week text contains that day's short name.
			if (weeks.contains(getString(R.string.monday_mini)))
				mUiImageUnit.initUIBg(viewHolder.weekOne, R.drawable.week_select);
			else
				mUiImageUnit.initUIBg(viewHolder.weekOne, R.drawable.week_unselect);

			if (weeks.contains(getString(R.string.tuesday_mini)))
				mUiImageUnit.initUIBg(viewHolder.weekTwo, R.drawable.week_select);
			else
				mUiImageUnit.initUIBg(viewHolder.weekTwo, R.drawable.week_unselect);

			if (weeks.contains(getString(R.string.wednesday_mini)))
				mUiImageUnit.initUIBg(viewHolder.weekThree, R.drawable.week_select);
			else
				mUiImageUnit.initUIBg(viewHolder.weekThree, R.drawable.week_unselect);

			if (weeks.contains(getString(R.string.thursday_mini)))
				mUiImageUnit.initUIBg(viewHolder.weekFour, R.drawable.week_select);
			else
				mUiImageUnit.initUIBg(viewHolder.weekFour, R.drawable.week_unselect);

			if (weeks.contains(getString(R.string.friday_mini)))
				mUiImageUnit.initUIBg(viewHolder.weekFive, R.drawable.week_select);
			else
				mUiImageUnit.initUIBg(viewHolder.weekFive, R.drawable.week_unselect);

			if (weeks.contains(getString(R.string.saturday_mini)))
				mUiImageUnit.initUIBg(viewHolder.weekSix, R.drawable.week_select);
			else
				mUiImageUnit.initUIBg(viewHolder.weekSix, R.drawable.week_unselect);
			if (weeks.contains(getString(R.string.sunday_mini)))
				mUiImageUnit.initUIBg(viewHolder.weekSeven, R.drawable.week_select);
			else
				mUiImageUnit.initUIBg(viewHolder.weekSeven, R.drawable.week_unselect);

			// Flips enable between "01" and "00" on this row's TimerInfo, serializes it and sends
			// it as the replacement entry through getChageTime and deleteTime. The listener is set
			// again on every bind, so a reused row acts on its new entry.
			viewHolder.openState.setOnClickListener(new OnSingleClickListener() {
				
				@Override
				public void doOnClick(View v) {
					if (timerDetail.getEnable().equals("01"))
						timerDetail.setEnable("00");
					else
						timerDetail.setEnable("01");
					String itemTime = timerDetail.getTimer();
					deleteTime(getChageTime(position + 1, itemTime));
				}
			});
			return convertView;
		}
		/**
		 * Cached child views of one row.
		 */
		class ViewHolder {
			Button openState;
			TextView openTime;
			TextView weekOne;
			TextView weekTwo;
			TextView weekThree;
			TextView weekFour;
			TextView weekFive;
			TextView weekSix;
			TextView weekSeven;
			TextView closeTime;
			TextView openTimeState;
			TextView closeTimeState;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads from the application so that changes stored there while another screen was in
		// front are shown; onCreate has already built the adapter before this first runs.
		mDeviceData = mApplication.getmControlDevice();
		parseTimeToList(mDeviceData.getTimer());
		mTimeTaskAdapter.notifyDataSetChanged();
	}
}
