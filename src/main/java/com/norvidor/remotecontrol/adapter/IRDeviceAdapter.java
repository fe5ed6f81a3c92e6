/*
 * Shows IR devices as list rows with a name, a colon-separated MAC, a round icon and a status
 * badge. getView reads one ManageDevice per position and loads its icon from the device icon
 * directory. If that fails, it stores and shows a bundled default instead. It then picks the badge
 * from lock, local, online and new flags in a fixed order of precedence. The constructor shares
 * the caller's list and works out the pixel size used to decode icons.
 */
package com.norvidor.remotecontrol.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvidor.remotecontrol.R;
import com.norvidor.remotecontrol.common.BitmapUtils;
import com.norvidor.remotecontrol.common.CommonUnit;
import com.norvidor.remotecontrol.common.FileUtils;
import com.norvidor.remotecontrol.common.Settings;
import com.norvidor.remotecontrol.common.UIImageUnit;
import com.norvidor.remotecontrol.db.data.ManageDevice;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class IRDeviceAdapter extends BaseAdapter {
	Context mContext;
	LayoutInflater mInflater;
	List<ManageDevice> mLocalDeviceList = new ArrayList<ManageDevice>();
	private UIImageUnit mUIImageUnit;
	/**
	 * 180dp converted to pixels, passed as both the width and the height limit when decoding
	 * icons.
	 */
	private int width;
	
	/**
	 * Initialize IRDeviceAdapter
	 * 
	 * @param context
	 * @param list
	 */
	public IRDeviceAdapter(Context context, List<ManageDevice> list) {
		mContext = context;
		mLocalDeviceList = list;
		mInflater = LayoutInflater.from(context);
		mUIImageUnit = new UIImageUnit(mContext);
		// The value depends on screen density, so it is computed once from the context rather than
		// per row.
		width = CommonUnit.dip2px(context, 180);
	}
	
	@Override
	public int getCount() {
		return mLocalDeviceList.size();
	}
	
	@Override
	public Object getItem(int position) {
		return mLocalDeviceList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.devicelist_item_layout, null);
			holder.deviceIcon = (ImageView) convertView.findViewById(R.id.device_icon);
			holder.deviceState = (ImageView) convertView.findViewById(R.id.device_state);
			holder.deviceMac = (TextView) convertView.findViewById(R.id.device_mac);
			holder.deviceName = (TextView) convertView.findViewById(R.id.device_name);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.deviceName.setText(mLocalDeviceList.get(position).getDeviceName());
		holder.deviceMac.setText(toMacFormat(mLocalDeviceList.get(position).getDeviceMac()));
		
		// The icon is looked up by the device's icon file name inside DEVICE_ICON_PATH.
		File file = new File(Settings.DEVICE_ICON_PATH, mLocalDeviceList.get(position).getDeviceIcon());
		Bitmap bmp = BitmapUtils.getBitmapFromFile(file, width, width);
		if (bmp != null) {
			// A decoded bitmap is cropped to a circle before it becomes the row background.
			holder.deviceIcon.setBackgroundDrawable(new BitmapDrawable(BitmapUtils.toImageCircle(bmp)));
		} else {
			// When no bitmap comes back, the bundled icon_ir image is written under the same file
			// name, and the resource is shown directly for this row.
			FileUtils.saveBitmapToFile(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_ir), Settings.DEVICE_ICON_PATH + File.separator + mLocalDeviceList.get(position).getDeviceIcon());
			mUIImageUnit.initUIBg(holder.deviceIcon, R.drawable.icon_ir);
		}
		
		// The badge is set in several steps and later steps win: lock and local flags choose a
		// base image, offline replaces it, and new replaces everything. For example, a locked,
		// remote, offline, new device ends up showing s_new. getDeviceLock must not be null, since
		// equals is called on it.
		if (mLocalDeviceList.get(position).getDeviceLock().equals("01")) {
			if (mLocalDeviceList.get(position).isLocal()) {
				mUIImageUnit.initUIBg(holder.deviceState, R.drawable.s_local_lock);
			} else {
				mUIImageUnit.initUIBg(holder.deviceState, R.drawable.s_remote_lock);
			}
		} else {
			if (mLocalDeviceList.get(position).isLocal()) {
				mUIImageUnit.initUIBg(holder.deviceState, R.drawable.s_local);
			} else {
				mUIImageUnit.initUIBg(holder.deviceState, R.drawable.s_remote);
			}
			
		}
		if (!mLocalDeviceList.get(position).isOnline()) {
			mUIImageUnit.initUIBg(holder.deviceState, R.drawable.s_off_line);
		}
		
		if (mLocalDeviceList.get(position).isNews()) {
			mUIImageUnit.initUIBg(holder.deviceState, R.drawable.s_new);
		}
		return convertView;
	}
	
	/**
	 * Joins two-character chunks with colons. For example, "A1B2C3" gives "A1:" at i=0, "B2:" at
	 * i=1 and "C3" at the last chunk, so the result is "A1:B2:C3". A trailing odd character is
	 * dropped ("ABC" gives "AB"), an empty string gives "", and null throws NullPointerException.
	 */
	public String toMacFormat(String mac) {
		String re = "";
		for (int i = 0; i < mac.length() / 2; i++) {
			if (i != mac.length() / 2 - 1) {
				re += mac.substring(i * 2, i * 2 + 2) + ":";
			} else {
				re += mac.substring(i * 2, i * 2 + 2);
			}
		}
		return re;
	}
	
	class ViewHolder {
		ImageView deviceIcon;
		TextView deviceMac;
		TextView deviceName;
		ImageView deviceState;
	}
}
