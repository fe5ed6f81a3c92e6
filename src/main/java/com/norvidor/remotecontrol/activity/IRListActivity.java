/*
 * Lists the devices of type 10000 from the application-wide device list and keeps that view
 * current: a background thread posts a message every 3000 ms, and the handler on the creating
 * thread recomputes each device's local flag from its timestamp, refills the displayed list and
 * redraws it. Tapping a row clears its new flag, then runs a remote login whose success stores the
 * returned values and opens either the add-IR screen or the IR content screen. A long press offers
 * edit or delete, and delete removes the device's rows, files and stored position. The share
 * button copies the current list into the application and opens the share screen with a type of 0,
 * 1 or 2.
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
import com.norvidor.remotecontrol.adapter.IRDeviceAdapter;
import com.norvidor.remotecontrol.common.DeviceUnit;
import com.norvidor.remotecontrol.common.FileUtils;
import com.norvidor.remotecontrol.common.Settings;
import com.norvidor.remotecontrol.common.SharedPreferencesUnit;
import com.norvidor.remotecontrol.communication.LoginAccesser;
import com.norvidor.remotecontrol.db.dao.AcTableDao;
import com.norvidor.remotecontrol.db.dao.IRDeviceDao;
import com.norvidor.remotecontrol.db.dao.ManageDeviceDao;
import com.norvidor.remotecontrol.db.data.IRDevice;
import com.norvidor.remotecontrol.db.data.ManageDevice;
import com.norvidor.remotecontrol.fragment.IrContentActivity;
import com.norvidor.remotecontrol.udpcommunication.Other;
import com.norvidor.remotecontrol.udpcommunication.ParseDataUnit;
import com.norvidor.remotecontrol.view.MMAlert;
import com.norvidor.remotecontrol.view.OnSingleClickListener;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class IRListActivity extends TitleActivity {
	private ListView 		mRemoteListView;
	private LoginAccesser 	mLoginAccesser;
	private List<ManageDevice>  mRemoteDeviceList;
	private IRDeviceAdapter	mRemoteAdapter;
	
	/**
	 * A device whose timestamp is more than this many ms old is marked not local: 13000 ms old
	 * gives 13000 > 12000, so not local, while exactly 12000 ms old is still local.
	 */
	private final int DEVICE_TIME_OUT = 12000;
	private Looper looper 				= Looper.myLooper();
	/**
	 * Built in a field initializer, so it is bound to the looper of the thread that creates the
	 * activity. That lets the refresher thread ask for a refill and redraw without touching the
	 * list or the adapter itself.
	 */
	private MHRefreshLocalList handler  = new MHRefreshLocalList(looper);
	/**
	 * Started in onCreate and interrupted in onDestroy; the interrupt is what ends its loop.
	 */
	private Thread			mRefreshThread;
	
	class MHRefreshLocalList extends Handler
	{
		public MHRefreshLocalList(Looper looper)
		{
			super(looper);
		}
		/**
		 * The message content is ignored; any message refills and redraws the list.
		 */
		public void handleMessage(android.os.Message msg)
		{
			// refreshAllDeviceList refills mRemoteDeviceList in place rather than replacing it,
			// because that instance is the one handed to the adapter.
			refreshAllDeviceList();
			mRemoteAdapter.notifyDataSetChanged();
		}
	}
	
	public IRListActivity()
	{
		// Created here, before onCreate, so the adapter and every later refresh work on this one
		// instance for the life of the activity.
		mRemoteDeviceList = new ArrayList<ManageDevice>();
		mLoginAccesser = new LoginAccesser(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ir_list_layout);
		setTitle(R.string.type_remote);
		setTitleBodyBg(R.drawable.home_bg);
		findView();
		initAdapter();
		setLintener();
		// RefreshLocalDeviceList is passed as a Runnable, so its run executes on this outer
		// thread, and the sleep and the interrupt in onDestroy both act on it.
		mRefreshThread = new Thread(new RefreshLocalDeviceList());
		mRefreshThread.start();
	}
	
	private void findView(){
		mRemoteListView  = (ListView) findViewById(R.id.ir_list);
	}
	
	private void initAdapter() {
		mRemoteAdapter = new IRDeviceAdapter(this, mRemoteDeviceList);
		mRemoteListView.setAdapter(mRemoteAdapter);
	}
	
	private void setLintener() {
		
		setRightShareButton(R.drawable.btn_share_to_selector,new OnSingleClickListener(){
			public void doOnClick(View v) {
				showAlert();
			}
		});
		
		mRemoteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View arg1, int position,long arg3) {
				ManageDevice manageDevice = (ManageDevice) adapterView.getAdapter().getItem(position);
				// Only a device flagged as new is written back. A SQLException is printed and the
				// login below still runs.
				if(manageDevice.isNews()){
					try {
						manageDevice.setNews(false);
						ManageDeviceDao dao = new ManageDeviceDao(getHelper());
						dao.createOrUpdate(manageDevice);
					} catch (SQLException e) {
						e.printStackTrace();
					}
					mRemoteAdapter.notifyDataSetChanged();
				}
				remoteLogin(manageDevice);
			}

		});
		
		mRemoteListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View arg1,
					int position, long arg3) {
				final ManageDevice device = (ManageDevice) adapterView.getAdapter().getItem(position);
				String[] items = getResources().getStringArray(R.array.device_long_click);
				MMAlert.showAlert(IRListActivity.this, getString(R.string.notis), items, null, new MMAlert.OnAlertSelectId() {
					
					@Override
					public void onClick(int whichButton) {
						// Index 0 of the long-click item array edits and index 1 deletes; any
						// other index does nothing.
						switch(whichButton){
						case 0:
							intentToEditDevice(device);
							break;
						case 1:
							deleteDevice(device);
							break;
						}
					}
				}, null).show();
				// Returning true consumes the long press, so the item click and its login do not
				// also run.
				return true;
			}
			
		});
	}
	
	private void intentToEditDevice(ManageDevice device){
		Intent intent = new Intent();
		intent.setClass(this, EditDeviceActivty.class);
		// Passing the device as an extra requires ManageDevice to be Serializable or Parcelable.
		intent.putExtra("INTENT_DEVICE", device);
		startActivity(intent);
		overridePendingTransition(R.anim.roll_up, R.anim.roll);
	}
	
	/**
	 * On confirmation, the stored data is removed first, then the device is taken out of the
	 * shared list. That removal keeps the next refresh tick from adding it back, since each tick
	 * rebuilds from the shared list. The adapter is then rebuilt.
	 */
	private void deleteDevice(final ManageDevice device) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.wangt_del_device);
		builder.setTitle(R.string.app_name);
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				deleteDBDevice(device);
				RemoteControlApplication.allDeviceList.remove(device);
				mRemoteDeviceList.remove(device);
				initAdapter();
			}
		});
		builder.setNegativeButton(R.string.cancel, null);
		builder.create().show();
	}
	
	private void showAlert() {
		View mAlertLayout = getLayoutInflater().inflate(R.layout.share_alert_layout, null);
		// A bottom-anchored share sheet that closes on an outside touch. Each share button passes
		// its own type, 0, 1 or 2, and then dismisses; close only dismisses.
		final Dialog dlg = new Dialog(this, R.style.MMTheme_DataSheet);
		Window window = dlg.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();  
		lp.x = 0;  
		lp.y = -1000;  
		lp.gravity = Gravity.BOTTOM;  
		dlg.onWindowAttributesChanged(lp);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setContentView(mAlertLayout);
		dlg.show();
		Button shareSina = (Button) mAlertLayout.findViewById(R.id.share_sina_weibo);
		Button shareWinxin = (Button) mAlertLayout.findViewById(R.id.share_weixin);
		Button shareWinxinSns = (Button) mAlertLayout.findViewById(R.id.share_weixin_sns);
		Button close = (Button) mAlertLayout.findViewById(R.id.close);
		close.setOnClickListener(new OnSingleClickListener() {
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
		// A copy is made so the 3000 ms refresh, which clears and refills mRemoteDeviceList,
		// cannot change what the share screen reads.
		mApplication.shareList = new ArrayList<ManageDevice>(mRemoteDeviceList);
		Intent intent = new Intent();
		intent.setClass(this, ShareActivity.class);
		intent.putExtra("INTENT_SHARE_TYPE", shareType);
		startActivity(intent);
	}
	
	
	private void deleteDBDevice(ManageDevice device){
		// One try covers every step, so a SQLException from any DAO call skips all the steps after
		// it, including the file deletions.
		try {
			ManageDeviceDao dao = new ManageDeviceDao(getHelper());
			// All records are keyed by the device MAC: the device row, its IR devices, its IR data
			// path and its AC rows.
			dao.deleteById(device.getDeviceMac());
			
			IRDeviceDao irDeviceDao = new IRDeviceDao(getHelper());
			irDeviceDao.deleteDeviceByIRMac(device.getDeviceMac());
			
			File icon = new File(Settings.DEVICE_ICON_PATH + File.separator + device.getDeviceIcon());
			icon.delete();
			File file = new File(Settings.IR_DATA_PATH + File.separator  + device.getDeviceMac());
			FileUtils.deleteFile(file);
			
			SharedPreferencesUnit.clearPosition();
			
			AcTableDao acTableDao = new AcTableDao(getHelper());
			acTableDao.deleteAcByMac(device.getDeviceMac());
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	
	private void remoteLogin(final ManageDevice manageDevice) {
		// There are three outcomes. A timeout shows a network-error toast, success continues in
		// intentToRemoteActivity, and failure shows the error text derived from the status in the
		// result.
		mLoginAccesser.remoteLogin(manageDevice, true, new LoginAccesser.LoginReturn() {	
			@Override
			public void LoginTimeOut() {
				Toast.makeText(IRListActivity.this, R.string.err_network, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void LoginSuccess(String result) {
				intentToRemoteActivity(manageDevice, result);
			}
			
			@Override
			public void LoginFail(String result) {
				new AlertDialog.Builder(IRListActivity.this)
				.setMessage(Other.returnError(IRListActivity.this, ParseDataUnit.getStatus(result)))
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				}).show();
				
				// Only on status -3 is the device's server address cleared, its port set to 0 and
				// it marked offline and not new, and this is saved. The error dialog is shown for
				// every failure regardless.
				if(ParseDataUnit.getStatus(result) == -3){
					try {
						manageDevice.setServerIp(null);
						manageDevice.setServerPort(0);
						manageDevice.setOnline(false);
						manageDevice.setNews(false);
						ManageDeviceDao dao = new ManageDeviceDao(getHelper());
						dao.createOrUpdate(manageDevice);
					} catch (SQLException e) {
						e.printStackTrace();
					}	
				}
			}
		});
	}

	private void intentToRemoteActivity(ManageDevice localDeviceData, String result){
		// The shared send counter is reset before parsing, even if the result then fails to parse.
		RemoteControlApplication.mIrSendCount = 0;
		String [] loginResult = ParseDataUnit.getRemoteLoginResult(result);
		// When the result does not parse, nothing is saved and no screen opens.
		if(loginResult != null){
			localDeviceData.setMagic(loginResult[0]);
			localDeviceData.setTem(loginResult[1]);
			mApplication.setControlDevice(localDeviceData);
			
			try {
				ManageDeviceDao manageDeviceDao = new ManageDeviceDao(getHelper());
				DeviceUnit.updateDBDevice(manageDeviceDao,localDeviceData);
				DeviceUnit.updateMangeList(RemoteControlApplication.allDeviceList, localDeviceData);
				if(localDeviceData.isNews()){
					localDeviceData.setNews(false);
					manageDeviceDao.createOrUpdate(localDeviceData);
				}
				List<IRDevice> list = new ArrayList<IRDevice>();
				IRDeviceDao dao = new IRDeviceDao(getHelper());
				list.addAll(dao.getDeviceByIRMac(localDeviceData.getDeviceMac()));
				
				Intent intent = new Intent();
				
				// A device with no stored IR devices goes to the add screen; otherwise it goes to
				// the content screen.
				if(list.isEmpty())
					intent.setClass(this, AddIRDeviceActicity.class);
				else
					intent.setClass(this, IrContentActivity.class);
				startActivity(intent);
				
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	class RefreshLocalDeviceList extends Thread{
		@Override
		public void run() {
			// Repeats every 3000 ms; the handler refills the list on its own thread. An interrupt
			// (onDestroy) ends the loop.
			while(true){
				Message message = Message.obtain();
				handler.sendMessage(message);
				try {
					sleep(3000);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}
	
	/**
	 * Builds into a temporary list and then swaps it into mRemoteDeviceList. The local flag is set
	 * on every device in the shared list, including the ones that are not of type 10000 and are
	 * therefore not shown.
	 */
	private void refreshAllDeviceList() {
		List<ManageDevice> remoteDeviceList = new ArrayList<ManageDevice>();
		for (ManageDevice device : RemoteControlApplication.allDeviceList) {
			if(System.currentTimeMillis() - device.getGetTime() > DEVICE_TIME_OUT){
				device.setLocal(false);
			}else{
				device.setLocal(true);
			}
			
			if(device.getDeviceType() == 10000){
				remoteDeviceList.add(device);
			}
		}
		mRemoteDeviceList.clear();
		mRemoteDeviceList.addAll(remoteDeviceList);
	}
	
	
	private void getDeviceList() {
		try {
			ManageDeviceDao localDeviceDataDao = new ManageDeviceDao(getHelper());
			// Clearing comes before the query, so if queryForAll throws, the shared list is left
			// empty.
			RemoteControlApplication.allDeviceList.clear();
			RemoteControlApplication.allDeviceList.addAll(localDeviceDataDao.queryForAll());
		} catch (SQLException e) {
			e.printStackTrace();
		}		
	}
	
	protected void onResume() {
		super.onResume();
		// Reloading happens only when the shared list is empty, so a list already filled elsewhere
		// is kept. The refill here does not notify the adapter; the redraw comes with the next
		// handler message, within 3000 ms.
		if(RemoteControlApplication.allDeviceList.isEmpty()){
			getDeviceList();
			refreshAllDeviceList();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The interrupt makes the pending or next sleep throw InterruptedException, and run then
		// returns.
		mRefreshThread.interrupt();
	}
}
