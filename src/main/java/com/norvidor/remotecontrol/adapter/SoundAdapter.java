/*
 * Shows one icon per sound button, chosen by the button's INDEX. It wraps the caller's list and
 * uses the same row layout as the custom button spinner. getView reuses rows through a tagged view
 * holder and looks up the picture in getButtonImage.
 */
package com.norvidor.remotecontrol.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norvidor.remotecontrol.R;
import com.norvidor.remotecontrol.db.data.ButtonTable;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner adapter for sound buttons. Rows bind only the icon, chosen by the button INDEX.
 */
public class SoundAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<ButtonTable> mIRButtonList = new ArrayList<ButtonTable>();

	public SoundAdapter(Context context, List<ButtonTable> mButtonList) {
		this.mInflater = LayoutInflater.from(context);
		// This stores the caller's list itself, not a copy.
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
			// The row layout also has a name view, but it is left unbound here.
			convertView = mInflater.inflate(R.layout.ir_spinner_item_layout, null);
			holder.deviceIcon = (ImageView) convertView.findViewById(R.id.device_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.deviceIcon.setBackgroundResource(getButtonImage(mIRButtonList.get(position).getINDEX()));
		return convertView;
	}

	/**
	 * INDEX 0 to 9 are the buttons of the sound page (querySoundNoCustomButton); 9, the source
	 * key, is the default.
	 */
	private int getButtonImage(int i) {
		// This default covers INDEX 9 and any value outside 0 to 8.
		int resId = R.drawable.s_source_study_sel;
		switch (i) {
		case 0:
			// INDEX 0 and 1 use the TV page's power and mute pictures. The others use the sound
			// page's own pictures.
			resId = R.drawable.t_open_study_sel;
			break;
		case 1:
			resId = R.drawable.t_mute_study_sel;
			break;
		case 2:
			resId = R.drawable.s_up_study_sel;
			break;
		case 3:
			resId = R.drawable.s_down_study_sel;
			break;
		case 4:
			resId = R.drawable.s_left_study_sel;
			break;
		case 5:
			resId = R.drawable.s_rigth_study_sel;
			break;
		case 6:
			resId = R.drawable.s_next_study_sel;
			break;
		case 7:
			resId = R.drawable.s_loop_study_sel;
			break;
		case 8:
			resId = R.drawable.s_single_study_sel;
			break;
		default:
			break;
		}
		return resId;
	}

	/**
	 * This caches the icon view on the recycled row.
	 */
	class ViewHolder {
		ImageView deviceIcon;
	}
}
