/*
 * Shows the switch-type devices from the application's shared device list in a list view. A
 * background loop posts a message every 3 s, and the handler rebuilds the list on its looper,
 * marking each device local or not by how long ago it was last seen. Tapping an entry clears its
 * new flag and logs into the device through LoginAccesser; a successful reply is parsed into the
 * device, saved, set as the control device, and the control screen opens. A long press offers edit
 * or delete, and the share button opens a bottom dialog that passes a share type to the share
 * screen. onResume loads devices from the database while the shared list is empty, and onDestroy
 * interrupts the refresh loop.
 */
package com.norvidor.remotecontrol.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.norvidor.remotecontrol.R;
import com.norvidor.remotecontrol.RemoteControlApplication;
import com.norvidor.remotecontrol.adapter.SwitchDeviceListAdapter;
import com.norvidor.remotecontrol.common.CheckSerDataUnit;
import com.norvidor.remotecontrol.common.DeviceUnit;
import com.norvidor.remotecontrol.common.Settings;
import com.norvidor.remotecontrol.communication.LoginAccesser;
import com.norvidor.remotecontrol.db.dao.ManageDeviceDao;
import com.norvidor.remotecontrol.db.data.ManageDevice;
import com.norvidor.remotecontrol.udpcommunication.Other;
import com.norvidor.remotecontrol.udpcommunication.ParseDataUnit;
import com.norvidor.remotecontrol.view.MMAlert;
import com.norvidor.remotecontrol.view.OnSingleClickListener;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SwitchListActivity extends TitleActivity{

	private ListView              mSwitchListView;
	private SwitchDeviceListAdapter mSwitchAdapter;
	/**
	 * Backing list of the adapter; it is assigned once in the constructor and afterwards only has
	 * its contents changed, so the adapter keeps seeing the same object.
	 */
	private List<ManageDevice>      mSwitchDeviceList;
	
	/**
	 * Milliseconds since a device's get time after which it counts as not local; a device last
	 * seen 13000 ms ago gets setLocal(false), one seen 5000 ms ago gets true.
	 */
	private final int      DEVICE_TIME_OUT = 12000;
	/**
	 * Captured during construction, so the handler and every list rebuild run on the thread that
	 * constructs the activity.
	 */
	private Looper         looper = Looper.myLooper();
	private MHRefreshLocalList  handler=new MHRefreshLocalList(looper);
	private Thread         mRefreshThread;
	
	private LoginAccesser          mLoginAccesser;
	
	public SwitchListActivity(){
		super();
		mSwitchDeviceList = new ArrayList<ManageDevice>();
		// The list exists before onCreate, so initAdapter can bind it straight away.
		mLoginAccesser = new LoginAccesser(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_list_layout);
		setTitle(R.string.type_switch);
		setTitleBodyBg(R.drawable.home_bg);
		
		// findView must run first, because initAdapter and setLintener both use the list view it
		// looks up.
		findView();
    	initAdapter();
    	setLintener();
    	
    	// Started only after the adapter exists, because each handled message calls
    	// mSwitchAdapter.notifyDataSetChanged.
    	RefreshLocalDeviceList  refreshLocalTread = new RefreshLocalDeviceList();
		mRefreshThread = new Thread(refreshLocalTread);
		mRefreshThread.start();
		
	}

	private void findView(){
		mSwitchListView = (ListView)findViewById(R.id.switch_list);
	}
	
	private void initAdapter(){
		mSwitchAdapter = new SwitchDeviceListAdapter(SwitchListActivity.this, mSwitchDeviceList);
		mSwitchListView.setAdapter(mSwitchAdapter);
	}
	
	private void setLintener(){
		setRightShareButton(R.drawable.btn_share_to_selector,new OnSingleClickListener(){
			@Override
			public void doOnClick(View v) {
				showAlert();
			}
		});
		
		mSwitchListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adapterView, View arg1, int position, long arg3) {
				 ManageDevice manageDevice = (ManageDevice) adapterView.getAdapter().getItem(position); 
				 // A new device is cleared and saved once, then redrawn; if the save fails, only
				 // the trace is printed and the login still goes ahead.
				 if(manageDevice.isNews()){
					 try {
						 manageDevice.setNews(false);
						 ManageDeviceDao deviceDao = new ManageDeviceDao(getHelper());
						 deviceDao.createOrUpdate(manageDevice);
						} catch (SQLException e) {
							e.printStackTrace();
						}
					 mSwitchAdapter.notifyDataSetChanged();
				 }
				 switchLogin(manageDevice);
			}
		});
		
		mSwitchListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View arg1, int position, long arg3) {
				final ManageDevice device = (ManageDevice) adapterView.getAdapter().getItem(position);
				String[] deviceClickArray;
				deviceClickArray = getResources().getStringArray(R.array.device_long_click);
				
				MMAlert.showAlert(SwitchListActivity.this, getString(R.string.notis), deviceClickArray, null,
						new MMAlert.OnAlertSelectId(){
							@Override
							public void onClick(int whichButton) {
								// The case numbers follow the order of entries in
								// R.array.device_long_click.
								switch (whichButton) {
								/*****edit device*****/
								case 0:
									intentToEditDevice(device);
									break;
								/*****delete device*****/
								case 1:
									deleteDevice(device);
									break;
								default:
									break;
								}
							}
						}, null).show();
				// Returning true consumes the long click, so no item click (login) follows it.
				return true;
			}
			
		});
	}
	
	private void intentToEditDevice(ManageDevice device){
		Intent intent = new Intent();
		intent.setClass(SwitchListActivity.this,EditDeviceActivty.class);
		// putExtra with an object requires ManageDevice to be Serializable or Parcelable.
		intent.putExtra("INTENT_DEVICE", device);
		startActivity(intent);
		overridePendingTransition(R.anim.roll_up, R.anim.roll);
	}
	
	private void deleteDevice(final ManageDevice device){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.wangt_del_device);
		builder.setTitle(R.string.app_name);
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// The database row and icon are removed first, then the device leaves the shared
				// and local lists; initAdapter binds a fresh adapter to the same list so the view
				// redraws.
				deleteDBDevice(device);
				RemoteControlApplication.allDeviceList.remove(device);
				mSwitchDeviceList.remove(device);
				initAdapter();
			}
		});
		builder.setNegativeButton(R.string.cancel, null);
		builder.create().show();	
	}
	
	private void deleteDBDevice(ManageDevice device){
		try {
			ManageDeviceDao managedao = new ManageDeviceDao(getHelper());
			// The device MAC serves as the row's id.
			managedao.deleteById(device.getDeviceMac());
			// The icon file is only reached after a successful row delete; if deleteById throws,
			// the file stays on disk.
			File file = new File(Settings.DEVICE_ICON_PATH + File.separator + device.getDeviceIcon());
			file.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	private void showAlert(){
		View mAlertLayout = getLayoutInflater().inflate(R.layout.share_alert_layout, null);
		final Dialog dlg=new Dialog(SwitchListActivity.this,R.style.MMTheme_DataSheet);
		Window window = dlg.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // A minimum width larger than any screen makes the content fill the dialog's full width,
        // and with BOTTOM gravity the sheet sits at the bottom edge.
        mAlertLayout.setMinimumWidth(10000);

        lp.x = 0; // 新位置X坐标
        lp.y = -1000; // 新位置Y坐标
        lp.gravity = Gravity.BOTTOM;
        // Applies the changed x, y and gravity to the dialog's window.
        dlg.onWindowAttributesChanged(lp);
        dlg.setCanceledOnTouchOutside(true);
		dlg.setContentView(mAlertLayout);
		dlg.show();
		
		// Share types passed on: Sina button 0, Weixin 1, Weixin SNS 2.
		Button shareSina    = (Button) mAlertLayout.findViewById(R.id.share_sina_weibo);
        Button shareWinxin = (Button)mAlertLayout.findViewById(R.id.share_weixin);
        Button shareWinxinSns = (Button)mAlertLayout.findViewById(R.id.share_weixin_sns);
        
        Button close = (Button) mAlertLayout.findViewById(R.id.close);
        
        close.setOnClickListener(new OnSingleClickListener(){
			@Override
			public void doOnClick(View v) {
				dlg.dismiss();
			}
		});
    
        shareSina.setOnClickListener(new OnSingleClickListener() {
			public void doOnClick(View v) {
				startToShareActivity(0);
				dlg.dismiss();
			}
		});
        
        shareWinxin.setOnClickListener(new OnSingleClickListener() {
			public void doOnClick(View v) {
				startToShareActivity(1);
				dlg.dismiss();
			}
		});
        
        shareWinxinSns.setOnClickListener(new OnSingleClickListener() {
			public void doOnClick(View v) {
				startToShareActivity(2);
				dlg.dismiss();
			}
		});
	}
	
	private void startToShareActivity(int shareType){
		// Hands over a copy of the displayed list, which the refresher keeps refilling.
		mApplication.shareList = new ArrayList<ManageDevice>(mSwitchDeviceList);
		Intent intent = new Intent();
		intent.setClass(SwitchListActivity.this, ShareActivity.class);
		intent.putExtra("INTENT_SHARE_TYPE", shareType);
		startActivity(intent);
	}
	
	/*************switch login*****************/
	private void switchLogin(final ManageDevice manageDevice) {
		// Exactly one of the three callbacks below decides the outcome of the tap.
		mLoginAccesser.switchLogin(manageDevice, new LoginAccesser.LoginReturn() {
			@Override
			public void LoginTimeOut() {
				// A timeout only shows a toast; the device record is left unchanged.
				Toast.makeText(SwitchListActivity.this, R.string.err_network, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void LoginSuccess(String result) {
				intentToSwitchActivity(manageDevice, result);
			}

			@Override
			public void LoginFail(String result) {
				new AlertDialog.Builder(SwitchListActivity.this)
						.setMessage(
								Other.returnError(SwitchListActivity.this,
										ParseDataUnit.getStatus(result)))
						.setPositiveButton(R.string.yes,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int id) {
										dialog.dismiss();
									}
								}).show();
				// Only status -3 also clears the server address, port, online and new flags and
				// saves them, on top of the error dialog shown for every failure.
				if (ParseDataUnit.getStatus(result) == -3) {
					try {
						manageDevice.setServerIp(null);
						manageDevice.setServerPort(0);
						manageDevice.setOnline(false);
						manageDevice.setNews(false);
						ManageDeviceDao deviceDao = new ManageDeviceDao(getHelper());
						deviceDao.createOrUpdate(manageDevice);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/*************************
	 * switch control
	 *****************************************/
	private void intentToSwitchActivity(final ManageDevice localDeviceData,
			String return_str) {
		// Fields used: index 0 magic, 1 switch status, 2 timer, 4 name, 6 lock; a non-numeric
		// index 1 makes parseInt throw NumberFormatException.
		String[] reuslt = ParseDataUnit.getLoginResult(return_str);
		localDeviceData.setSwitchStatus(Integer.parseInt(reuslt[1]));
		localDeviceData.setMagic(reuslt[0]);
		localDeviceData.setTimer(reuslt[2]);
		localDeviceData.setDeviceName(reuslt[4]);
		localDeviceData.setDeviceLock(reuslt[6]);
		localDeviceData.setOnline(true);
		// Set before the database update, so SwitchControlActivity finds it in the application
		// even if saving fails.
		mApplication.setControlDevice(localDeviceData);
		
		try {
			ManageDeviceDao deviceDao = new ManageDeviceDao(getHelper());
			// If the database update throws, the shared list is not updated, but the control
			// screen still opens below.
			DeviceUnit.updateDBDevice(deviceDao, localDeviceData);
			DeviceUnit.updateMangeList(RemoteControlApplication.allDeviceList, localDeviceData);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		// The server time difference is fetched on its own thread only while mTimeDiff is still 0,
		// in parallel with starting the control screen.
		if(RemoteControlApplication.mTimeDiff == 0){
			getSerTimeDiff();
		}
		
		Intent intent = new Intent();
		intent.setClass(SwitchListActivity.this,
				SwitchControlActivity.class);
		startActivity(intent);
	}
	
	/*****************refresh all device list**********************/
	private void refreshAllDeviceList(){
		// Built in a temporary list first, so the displayed list changes in one clear-and-fill
		// step.
		List<ManageDevice> switchDeviceList = new ArrayList<ManageDevice>();
		Iterator<ManageDevice> it = RemoteControlApplication.allDeviceList.iterator();
		while (it.hasNext()) {
			ManageDevice manageDevice = it.next();
			
			// For example, a get time of 100000 read at 115000 gives 15000 > 12000, so the device
			// is marked not local.
			if (System.currentTimeMillis()
					- manageDevice.getGetTime() > DEVICE_TIME_OUT) {
				manageDevice.setLocal(false);
			} else {
				manageDevice.setLocal(true);
			}
			
			// device type 0 is a switch
			if(manageDevice.getDeviceType() == 0){
				switchDeviceList.add(manageDevice);
			}
		}
		// Cleared and refilled in place rather than replaced, because the adapter holds this same
		// list object.
		mSwitchDeviceList.clear();
		mSwitchDeviceList.addAll(switchDeviceList);
	}
	
	/**
	 * Every 3 s it posts an empty message so the switch list is rebuilt and the adapter notified
	 * on the handler's looper rather than on this thread. An interrupt (onDestroy) ends it.
	 */
	class RefreshLocalDeviceList extends Thread {
		public void run() {
			while (true) {
				// Message.obtain takes a message from the shared pool; its content is ignored by
				// the handler.
				Message  message = Message.obtain();
				handler.sendMessage(message);
				try {
					// sleep is static and pauses the wrapping thread mRefreshThread, which is the
					// thread onDestroy interrupts.
					sleep(3000);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}
	
	/**
	 * Bound to the looper captured when the activity was constructed. Any message, whatever its
	 * content, rebuilds and redraws the list.
	 */
	class MHRefreshLocalList extends Handler {
		public MHRefreshLocalList(Looper looper) {
			super(looper);
		}
		@Override
		public void handleMessage(Message msg) {
			// Runs on the handler's looper, so the adapter's list changes on the same thread that
			// notifies the adapter.
			refreshAllDeviceList();
			mSwitchAdapter.notifyDataSetChanged();
		}
	}
	
	private void getDeviceList() {
		try {
			ManageDeviceDao localDeviceDataDao = new ManageDeviceDao(getHelper());
			// Cleared before querying, so if queryForAll throws, the shared list is left empty.
			RemoteControlApplication.allDeviceList.clear();
			RemoteControlApplication.allDeviceList.addAll(localDeviceDataDao.queryForAll());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/*****************check if the device list empty **************/
	@Override
	protected void onResume() {
		super.onResume();
		// Only loads from the database when nothing is in memory; the refreshed list is drawn on
		// the next handler message.
		if(RemoteControlApplication.allDeviceList.isEmpty()){
			getDeviceList();
			refreshAllDeviceList();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The interrupt wakes the loop's sleep, and its catch returns, ending the thread.
		mRefreshThread.interrupt();
	}
	
	private void getSerTimeDiff() {
		new Thread(new Runnable(){
			@Override
			public void run() {
				// Runs off the UI thread with the activity passed as the context.
				CheckSerDataUnit checkSerDataUnit = new CheckSerDataUnit(SwitchListActivity.this);
				checkSerDataUnit.getSerDateDiff();
			}
	    }).start();
	}
	
}
