/*
 * Wraps the caller's list of ButtonTable rows. Each row gets the image that
 * AddCustomButtonActicity.mSelList holds for the button's key type, and its KEY_NAM as text. The
 * view holder caches both child views on the row, so recycled rows skip the lookups.
 */
package com.norvidor.remotecontrol.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvidor.remotecontrol.activity.AddCustomButtonActicity;
import com.norvidor.remotecontrol.R;
import com.norvidor.remotecontrol.db.data.ButtonTable;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner adapter for the learned buttons of a custom remote: the key type's image and the
 * button's name.
 */
public class CSTAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<ButtonTable> mIRButtonList = new ArrayList<ButtonTable>();

	public CSTAdapter(Context context, List<ButtonTable> mButtonList) {
		this.mInflater = LayoutInflater.from(context);
		// This keeps the caller's list object itself. Changes to that list show up after
		// notifyDataSetChanged.
		this.mIRButtonList = mButtonList;
	}

	@Override
	public int getCount() {
		return mIRButtonList.size();
	}

	@Override
	public Object getItem(int position) {
		return mIRButtonList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.ir_spinner_item_layout, null);
			holder.deviceIcon = (ImageView) convertView.findViewById(R.id.device_icon);
			holder.deviceName = (TextView) convertView.findViewById(R.id.device_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ButtonTable button = mIRButtonList.get(position);
		// The key type is used as an index into mSelList, so it must lie within that array.
		holder.deviceIcon.setBackgroundResource(AddCustomButtonActicity.mSelList[button.getKeytype()]);
		holder.deviceName.setText(button.getKEY_NAM());
		return convertView;
	}

	/**
	 * This is stored as the row's tag when the row is first inflated.
	 */
	class ViewHolder {
		ImageView deviceIcon;
		TextView deviceName;
	}
}
