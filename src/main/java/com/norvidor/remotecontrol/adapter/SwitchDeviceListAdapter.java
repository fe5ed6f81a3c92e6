/*
 * Lists switch devices as rows showing a name, a MAC split into colon-separated pairs, a circular
 * icon and one status badge. For each position, getView decodes the device's icon file. If
 * decoding gives nothing, it saves the bundled switch icon to that file and shows it. It then
 * layers badge choices so that later flags override earlier ones. The list passed to the
 * constructor is shared with the caller, and the icon size is fixed at 180dp in pixels.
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

public class SwitchDeviceListAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Assigned the caller's list in the constructor, so no copy is kept.
	 */
	private List<ManageDevice> mLocalDeviceList = new ArrayList<ManageDevice>();
	/**
	 * Pixel size for 180dp on this screen, used as both bounds when decoding an icon file.
	 */
	private int width;
	private UIImageUnit mUIImageUnit;
	
	public SwitchDeviceListAdapter(Context context, List<ManageDevice> list) {
		mContext = context;
		mLocalDeviceList = list;
		mInflater = LayoutInflater.from(context);
		mUIImageUnit = new UIImageUnit(mContext);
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
		// Views are inflated and looked up once; later calls reuse the holder kept in the tag.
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
		
		// The icon path is the device's icon name resolved inside DEVICE_ICON_PATH.
		File file = new File(Settings.DEVICE_ICON_PATH, mLocalDeviceList.get(position).getDeviceIcon());
		Bitmap bmp = BitmapUtils.getBitmapFromFile(file, width, width);
		if (bmp != null) {
			// A loaded icon is drawn round by toImageCircle before use.
			holder.deviceIcon.setBackgroundDrawable(new BitmapDrawable(BitmapUtils.toImageCircle(bmp)));
		} else {
			// With no readable bitmap, the bundled icon_switch image is saved under the device's
			// icon name and also applied to this row.
			FileUtils.saveBitmapToFile(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_switch), Settings.DEVICE_ICON_PATH + File.separator + mLocalDeviceList.get(position).getDeviceIcon());
			mUIImageUnit.initUIBg(holder.deviceIcon, R.drawable.icon_switch);
		}
		
		// Badge precedence: the base comes from the "01" lock value and the local flag, offline
		// then replaces it, and new replaces that. For example, an unlocked, local, online,
		// not-new device shows s_local. A null lock value would throw on equals.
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
	 * Builds "aa:bb:…" from two-character slices. For example, "0011AA" becomes "00:11:AA". An odd
	 * last character is left out ("12345" gives "12:34"), "" stays "", and null throws
	 * NullPointerException.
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
