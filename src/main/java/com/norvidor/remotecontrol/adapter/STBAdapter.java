/*
 * Shows set-top-box remote buttons in a spinner, with one image per row chosen from each
 * ButtonTable entry's INDEX. getView reuses rows through a ViewHolder tag and passes the index to
 * getButtonImage, which maps it to a drawable. The adapter holds the caller's list rather than a
 * copy.
 */
package com.norvidor.remotecontrol.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvidor.remotecontrol.R;
import com.norvidor.remotecontrol.db.data.ButtonTable;

import java.util.ArrayList;
import java.util.List;

public class STBAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	/**
	 * Overwritten by the constructor, so it shares the caller's list.
	 */
	private List<ButtonTable> mIRButtonList = new ArrayList<ButtonTable>();
	
	/** Initialize STBAdapter
	 * 
	 * @param context
	 * @param mButtonList
	 */
	public STBAdapter(Context context, List<ButtonTable> mButtonList) {
		this.mInflater = LayoutInflater.from(context);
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
		// Positions serve as ids, so an id changes if entries move.
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The child lookups happen only on first inflation; recycled rows read them back from the
		// tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.ir_spinner_item_layout, null);
			holder.deviceIcon = (ImageView) convertView.findViewById(R.id.device_icon);
			holder.deviceName = (TextView) convertView.findViewById(R.id.device_name);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Only the icon background is set per row, and it is reset on every call, so a recycled
		// row never keeps an image from another position.
		holder.deviceIcon.setBackgroundResource(getButtonImage(mIRButtonList.get(position).getINDEX()));
		
		return convertView;
	}
	
	/**
	 * Returns the image resource for the button index
	 * 
	 * @param i
	 * @return
	 */
	private int getButtonImage(int i) {
		// s_source_study_sel is the result for any index outside 0 to 12, such as -1 or 13.
		int resId = R.drawable.s_source_study_sel;
		switch (i) {
		case 0:
			resId = R.drawable.t_open_study_sel;
			break;
		case 1:
			resId = R.drawable.t_mute_study_sel;
			break;
		case 2:
			resId = R.drawable.t_up_study_sel;
			break;
		case 3:
			resId = R.drawable.t_down_study_sel;
			break;
		case 4:
			resId = R.drawable.t_left_study_sel;
			break;
		case 5:
			resId = R.drawable.t_right_study_sel;
			break;
		case 6:
			// Index 6 uses the c_ok image, the same OK image used by the TV mapping.
			resId = R.drawable.c_ok_study_sel;
			break;
		case 7:
			resId = R.drawable.t_sub_up_study_sel;
			break;
		case 8:
			resId = R.drawable.t_sub_down_study_sel;
			break;
		case 9:
			resId = R.drawable.t_volume_up_stduy_sel;
			break;
		case 10:
			resId = R.drawable.t_volume_down_study_sel;
			break;
		case 11:
			resId = R.drawable.t_menu_study_sel;
			break;
		case 12:
			resId = R.drawable.t_return_study_sel;
			break;
		default:
			break;
		}
		return resId;
	}
	
	/**
	 * Caches a row's child views for reuse across getView calls.
	 */
	class ViewHolder {
		ImageView deviceIcon;
		TextView deviceName;
	}
}
