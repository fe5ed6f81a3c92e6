/*
 * Keeps the edits to the name, lock and icon in fields until the device confirms them. onCreate
 * reads the device from the intent, then the views are found, their listeners set and their values
 * filled in that order. The lock button only changes mLock, and the icon picker only sets
 * mIconName. Nothing is written until sendChange gets a success from the socket call. saveChange
 * then writes the icon file and the database row, and copies the name and lock into the shared
 * device objects matched by MAC.
 */
package com.norvidor.remotecontrol.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.norvidor.remotecontrol.R;
import com.norvidor.remotecontrol.RemoteControlApplication;
import com.norvidor.remotecontrol.common.BitmapUtils;
import com.norvidor.remotecontrol.common.CommonUnit;
import com.norvidor.remotecontrol.common.FileUtils;
import com.norvidor.remotecontrol.common.Settings;
import com.norvidor.remotecontrol.communication.SocketLinkAccesser;
import com.norvidor.remotecontrol.db.dao.ManageDeviceDao;
import com.norvidor.remotecontrol.db.data.ManageDevice;
import com.norvidor.remotecontrol.udpcommunication.OrderUnit;
import com.norvidor.remotecontrol.udpcommunication.Other;
import com.norvidor.remotecontrol.udpcommunication.ParseDataUnit;
import com.norvidor.remotecontrol.view.MyProgressDialog;
import com.norvidor.remotecontrol.view.OnSingleClickListener;

import java.io.File;
import java.sql.SQLException;

/**
 * Edits the name, the lock and the icon of the device passed under INTENT_DEVICE. Save sends the
 * name and lock to the device (ORDER_CHANGE_NAME); once the device accepts them they are kept in
 * the database, in allDeviceList and in the controlled device, and a template icon chosen in
 * SelectDeviceIconAcitivity is written over the device's icon file.
 */
public class EditDeviceActivty extends TitleActivity {
	/**
	 * This is the request code for the icon picker, and onActivityResult checks it.
	 */
	private static final int SELECT_ICON = 1;

	private Button mImageIcon;
	private EditText mDeviceName;
	private Button mDeleteButton;
	private Button mLockButton;
	private Button mSaveButton;
	private ManageDevice mDevice;
	/**
	 * This is the lock state being edited. It starts from the device and is flipped locally by the
	 * lock button, and it reaches the device only through sendChange.
	 */
	private String mLock;
	/**
	 * The template picture chosen in SelectDeviceIconAcitivity; null keeps the icon file as it is.
	 */
	private String mIconName;
	private SocketLinkAccesser mSocketLinkAccesser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_device_layout);
		setBackButtonVisble();
		setTitle(R.string.device_message);
		// saveChange updates allDeviceList and the controlled device by matching MAC, not through
		// this object.
		mDevice = (ManageDevice) getIntent().getSerializableExtra("INTENT_DEVICE");
		mLock = mDevice.getDeviceLock();
		mSocketLinkAccesser = new SocketLinkAccesser(this);
		// findView must run first, because setListener and initView use the views it looks up.
		findView();
		setListener();
		initView();
	}

	private void findView() {
		mImageIcon = (Button) findViewById(R.id.device_image);
		mDeviceName = (EditText) findViewById(R.id.device_name);
		mDeleteButton = (Button) findViewById(R.id.delete_btn);
		mLockButton = (Button) findViewById(R.id.btn_lock);
		mSaveButton = (Button) findViewById(R.id.save_button);
	}

	private void setListener() {
		mImageIcon.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.setClass(EditDeviceActivty.this, SelectDeviceIconAcitivity.class);
				intent.putExtra("INTENT_DEVICE", mDevice);
				startActivityForResult(intent, SELECT_ICON);
			}
		});

		mDeleteButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// This clears the field. A save with it left empty is rejected by the Save
				// listener.
				mDeviceName.setText("");
			}
		});

		mLockButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// Any value other than DEVICE_LOCK_ON counts as unlocked, so pressing the button
				// turns the lock on.
				if (OrderUnit.DEVICE_LOCK_ON.equals(mLock)) {
					mLock = OrderUnit.DEVICE_LOCK_OFF;
					Toast.makeText(EditDeviceActivty.this, R.string.unlock_notice, Toast.LENGTH_SHORT).show();
				} else {
					mLock = OrderUnit.DEVICE_LOCK_ON;
					Toast.makeText(EditDeviceActivty.this, R.string.lock_notice, Toast.LENGTH_SHORT).show();
				}
				showLock();
			}
		});

		mSaveButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// The name is trimmed first, so a name of only spaces counts as empty and raises
				// err_null_device.
				String name = mDeviceName.getText().toString().trim();
				if (name.length() == 0) {
					Toast.makeText(EditDeviceActivty.this, R.string.err_null_device, Toast.LENGTH_SHORT).show();
				} else {
					sendChange(name);
				}
			}
		});
	}

	private void initView() {
		mDeviceName.setText(mDevice.getDeviceName());
		// This puts the cursor after the existing name.
		mDeviceName.setSelection(mDeviceName.getText().length());
		// The icon file is decoded to fit a 180dp square in pixels and shown as a circle. If no
		// bitmap comes back, the layout's background stays.
		int width = CommonUnit.dip2px(this, 180);
		Bitmap bmp = BitmapUtils.getBitmapFromFile(new File(Settings.DEVICE_ICON_PATH, mDevice.getDeviceIcon()), width, width);
		if (bmp != null) {
			mImageIcon.setBackgroundDrawable(new BitmapDrawable(BitmapUtils.toImageCircle(bmp)));
		}
		showLock();
	}

	private void showLock() {
		mUIImageUnit.initUIBg(mLockButton,
				OrderUnit.DEVICE_LOCK_ON.equals(mLock) ? R.drawable.lock_on : R.drawable.lock_off);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picker finishes without a result when no icon was tapped; the old icon stays.
		if (requestCode == SELECT_ICON && resultCode == RESULT_OK) {
			// The template name is shown at once, but it is copied over the icon file only in
			// saveChange after the device accepts the change.
			mIconName = data.getStringExtra("INTENT_DEVICE_NAME");
			mImageIcon.setBackgroundDrawable(new BitmapDrawable(BitmapUtils.getBitmapByImageName(this, mIconName)));
		}
	}

	/**
	 * The order is the name field and the lock, as they close the block that ORDER_SET_TIMER
	 * sends.
	 */
	private void sendChange(final String name) {
		// The payload is the converted name followed directly by the lock code.
		mSocketLinkAccesser.socketLink(mDevice, OrderUnit.ORDER_CHANGE_NAME,
				Other.deviceNameTo(name) + mLock, new SocketLinkAccesser.LinkReturn() {
			// The dialog is created in start and dismissed in end, so end relies on start having
			// run first.
			MyProgressDialog progressDialog;

			@Override
			public void start() {
				progressDialog = MyProgressDialog.createDialog(EditDeviceActivty.this);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
			}

			@Override
			public void end() {
				progressDialog.dismiss();
			}

			@Override
			public void success(String result) {
				// Local state changes only after the device accepts the change. The screen then
				// closes with the roll-down animation.
				saveChange(name);
				back();
				overridePendingTransition(0, R.anim.roll_down);
			}

			@Override
			public void fail(String result) {
				// On failure the error text is looked up from the status parsed out of the reply.
				// Nothing is saved and the screen stays open, so the user can retry.
				new AlertDialog.Builder(EditDeviceActivty.this)
						.setMessage(Other.returnError(EditDeviceActivty.this, ParseDataUnit.getStatus(result)))
						.setPositiveButton(R.string.yes, null).show();
			}
		});
	}

	private void saveChange(String name) {
		mDevice.setDeviceName(name);
		mDevice.setDeviceLock(mLock);
		if (mIconName != null) {
			// The template bitmap replaces the content of the device's existing icon file name, so
			// the file name itself never changes.
			FileUtils.saveBitmapToFile(BitmapUtils.getBitmapByImageName(this, mIconName),
					Settings.DEVICE_ICON_PATH + File.separator + mDevice.getDeviceIcon());
		}
		try {
			ManageDeviceDao dao = new ManageDeviceDao(getHelper());
			// A SQLException is only logged. The in-memory lists below are still updated.
			dao.createOrUpdate(mDevice);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Every list entry with the same MAC gets the new name and lock.
		for (ManageDevice device : RemoteControlApplication.allDeviceList) {
			if (device.getDeviceMac().equals(mDevice.getDeviceMac())) {
				device.setDeviceName(name);
				device.setDeviceLock(mLock);
			}
		}
		// There may be no controlled device, hence the null check.
		ManageDevice controlDevice = mApplication.getmControlDevice();
		if (controlDevice != null && controlDevice.getDeviceMac().equals(mDevice.getDeviceMac())) {
			controlDevice.setDeviceName(name);
			controlDevice.setDeviceLock(mLock);
		}
	}
}
