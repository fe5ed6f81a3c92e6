/*
 * Hosts one child activity at a time inside a ViewFlipper, chosen from a bottom bar with the
 * indices 0 (switch list), 1 (IR list) and 3 (more). It saves the chosen index and restores it on
 * create. Switching redraws the bar icons, replaces the flipper's content with the child's decor
 * view and hides the soft keyboard. The back key needs two presses within 1000 ms to exit, and the
 * exit stops the scan service and finishes the application.
 */
package com.norvidor.remotecontrol.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.norvidor.remotecontrol.R;
import com.norvidor.remotecontrol.common.SharedPreferencesUnit;
import com.norvidor.remotecontrol.common.UIImageUnit;
import com.norvidor.remotecontrol.service.ScanLocalDeviceService;
import com.norvidor.remotecontrol.view.OnSingleClickListener;

import java.util.Timer;
import java.util.TimerTask;

public class MenuActivity extends BaseActivity{
	private ViewFlipper 		mBody;
	private ImageView 			mSwitch;
	private ImageView 			mMore;
	private ImageView           mIrListButton;
	private LinearLayout 		mMenuBG;
	private LinearLayout        mMoreLayout;
	private LinearLayout        mSwitchLayout;
	private LinearLayout        mRemoteLayout;
	/**
	 * These are static, so they are shared by every instance. isExit is true after a first back
	 * press, and hasTask is true while its reset timer is pending; both are cleared in onResume.
	 */
	private static Boolean 		isExit 		= false;
	private static Boolean 		hasTask 	= false;
	/**
	 * Starts at -1 so that the first switch always counts as a change and draws the bar icons.
	 */
	private int 	   			mSelectedMenu 	= -1;
	/**
	 * While this is true, the three tab clicks are ignored.
	 */
	private boolean				mIsConfiging = false;
	private ImageView			mFirstAddDeviceMsg;
	
	private UIImageUnit mUiImageUnit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_layout);	
		mUiImageUnit = new UIImageUnit(this);
		findViews();
		initViews();
		// A saved index other than 0, 1 or 3 matches no case, so no child is shown.
		toMenuActivity(SharedPreferencesUnit.getMenuPosition());
		if(SharedPreferencesUnit.getFirstAddDevice()){
			mFirstAddDeviceMsg.setVisibility(ImageView.VISIBLE);
		}
	}

	private void findViews() {
		mBody 			= (ViewFlipper) findViewById(R.id.body);
		mSwitch 		= (ImageView) findViewById(R.id.menu_home_page);
		mMore 			= (ImageView) findViewById(R.id.menu_service);
		mIrListButton   = (ImageView) findViewById(R.id.menu_ir);
		mMenuBG 		= (LinearLayout) findViewById(R.id.menu_bg);
		mSwitchLayout 	= (LinearLayout)findViewById(R.id.menu_switch_layout);
		mRemoteLayout 	= (LinearLayout)findViewById(R.id.menu_ir_layout);
		mMoreLayout 	= (LinearLayout)findViewById(R.id.menu_more_layout);
		mFirstAddDeviceMsg = (ImageView)findViewById(R.id.first_add_device_msg);
	}

	private void initViews() {
		mUiImageUnit.initUIBg(mMenuBG, R.drawable.menu_bg);
		mSwitchLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				if((mSelectedMenu != 0) && (!mIsConfiging))
					toMenuActivity(0);					
			}
		});
		
		mRemoteLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				if((mSelectedMenu != 1) && (!mIsConfiging))
					toMenuActivity(1);
			}
		});
		
		mMoreLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// The first-add hint is hidden and recorded on the first tap of the more tab, even
				// when that tab is already selected.
				if(mFirstAddDeviceMsg.getVisibility() == ImageView.VISIBLE){
					mFirstAddDeviceMsg.setVisibility(ImageView.GONE);
					SharedPreferencesUnit.putFirstAddDevice();
				}
				if ((mSelectedMenu != 3) && (!mIsConfiging))
					toMenuActivity(3);
			}
		});
	}
	
	private void toMenuActivity(int selectMenu) {
		Intent intent = new Intent();
		// Any other index falls through the switch and does nothing.
		switch (selectMenu) {
		case 0:
			intent.setClass(MenuActivity.this, SwitchListActivity.class);
			switchActivity(intent, selectMenu);
			break;
			
		case 1:
			intent.setClass(MenuActivity.this, IRListActivity.class);
			switchActivity(intent, selectMenu);
			break;
			
		case 3:
			intent.setClass(this, MoreActivity.class);
			switchActivity(intent, selectMenu);
			break;
		}
	}

	/**
	 * Each icon takes its variant 2 when its tab is selected and variant 1 otherwise: selecting 1
	 * gives switch1, remote2 and more1.
	 */
	private void setSelectedMenu(int selectMenu) {
		if (0 == selectMenu) {
			mUiImageUnit.initUIBg(mSwitch, R.drawable.menu_switch2);
		} else {
			mUiImageUnit.initUIBg(mSwitch, R.drawable.menu_switch1);
		}
		
		if(1 == selectMenu){
			mUiImageUnit.initUIBg(mIrListButton, R.drawable.menu_remote2);
		}else{
			mUiImageUnit.initUIBg(mIrListButton, R.drawable.menu_remote1);
		}
		
		if (3 == selectMenu) {
			mUiImageUnit.initUIBg(mMore, R.drawable.menu_more2);
		} else {
			mUiImageUnit.initUIBg(mMore, R.drawable.menu_more1);
		}
	}
	
	/**
	 * 初始化activity
	 */
	public void switchActivity(Intent intent,int selectMenu) {
		// The icons are redrawn only when the tab actually changes.
		if (mSelectedMenu != selectMenu) {			
			mSelectedMenu = selectMenu;
			setSelectedMenu(selectMenu);
		}
		// The child is keyed by the tab index as a string, and its window's decor view replaces
		// whatever the flipper held.
		View view = getLocalActivityManager()
				.startActivity(String.valueOf(mSelectedMenu), intent)
				.getDecorView();
		mBody.removeAllViews();
		mBody.addView(view);
		mBody.showNext();
		
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		// Saved so that onCreate reopens the same tab.
		SharedPreferencesUnit.putMenuPosition(mSelectedMenu);
	}
	
	public void switchActivity(Intent intent) {
		// Keeps the current tab, so the icons stay as they are and only the content under the same
		// key changes.
		switchActivity(intent,mSelectedMenu);
	}
	
	/**
	 * 判断是否退出
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = true;
		// Only the release of the back key is handled here, and it is always consumed; every other
		// event goes to the superclass.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			// First press: isExit is set and a toast is shown. A second press within 1000 ms takes
			// the else branch and exits; otherwise the timer clears isExit.
			if (!isExit) {
				isExit = true;
				Toast.makeText(this, R.string.double_click_exit, Toast.LENGTH_LONG).show();
				if (!hasTask) {
					hasTask = true;
					final Timer tExit = new Timer();
					// Clears isExit after 1000 ms, then ends its timer. This is scheduled only while
					// no such task is pending (hasTask false).
					tExit.schedule(new TimerTask() {
						@Override
						public void run() {
							isExit = false;
							hasTask = false;
							tExit.cancel();
						}
					}, 1000);
				}
			} else {
				ScanLocalDeviceService.stopService(this);
				mApplication.finish();
			}
		} else {
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}

	@Override
	protected void onResume() {
		// Clearing the flags on resume keeps an earlier first press from turning the next back
		// press into an exit.
		isExit = false;
		hasTask = false;
		super.onResume();
	}

}
