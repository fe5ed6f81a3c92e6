/*
 * Turns a list of ButtonTable entries into spinner rows, each with an icon and a label, for an
 * air-conditioner style remote. getView picks the label from each entry's INDEX: a close entry,
 * cool, heat, automatic, or a mode-based label built by getButtonLabel for any other index. The
 * adapter keeps the caller's list reference, so changes the caller makes to that list show after
 * the adapter is told the data changed. Rows are recycled through a ViewHolder stored in each
 * view's tag.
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

public class ACAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Replaced by the constructor's argument, so the list is shared with the caller rather than
	 * copied.
	 */
	private List<ButtonTable> mIRButtonList = new ArrayList<ButtonTable>();
	private Context mContext;
	
	/** Initialize ACAdapter
	 * 
	 * @param context
	 * @param mButtonList
	 */
	public ACAdapter(Context context, List<ButtonTable> mButtonList) {
		this.mInflater = LayoutInflater.from(context);
		this.mIRButtonList = mButtonList;
		this.mContext = context;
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
		// Ids are just positions, so they are not stable if the list is reordered.
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Keeps the single default view type, so every row can be recycled for any position.
		return super.getItemViewType(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are looked up only when a row is first inflated; recycled rows get them back
		// from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.ir_spinner_item_layout, null);
			holder.deviceIcon = (ImageView) convertView.findViewById(R.id.device_icon);
			holder.deviceName = (TextView) convertView.findViewById(R.id.device_name);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		//close
		if (mIRButtonList.get(position).getINDEX() == Integer.MAX_VALUE) {
			holder.deviceIcon.setVisibility(View.VISIBLE);
			holder.deviceIcon.setBackgroundResource(R.drawable.c_off_tudy);
			holder.deviceName.setText(R.string.close);
		}
		//cool
		else if (mIRButtonList.get(position).getINDEX() == 0 || mIRButtonList.get(position).getINDEX() == 1) {
			holder.deviceIcon.setVisibility(View.GONE);
			holder.deviceName.setText(mContext.getString(R.string.cool) + mIRButtonList.get(position).getKEY_NAM());
		}
		//heat
		else if (mIRButtonList.get(position).getINDEX() == 2) {
			holder.deviceIcon.setVisibility(View.GONE);
			holder.deviceName.setText(mContext.getString(R.string.heat) + mIRButtonList.get(position).getKEY_NAM());
		}
		//automatic
		else if (mIRButtonList.get(position).getINDEX() == 3) {
			holder.deviceIcon.setVisibility(View.GONE);
			holder.deviceName.setText(mContext.getString(R.string.automatic) + mIRButtonList.get(position).getKEY_NAM());
		} else {
			holder.deviceIcon.setVisibility(View.GONE);
			holder.deviceName.setText(getButtonLabel(mIRButtonList.get(position)));
		}
		return convertView;
	}
	
	/**
	 * Builds the button label from its mode and key name
	 */
	public String getButtonLabel(ButtonTable mButton) {
		// Mode 1 gives heat plus key name, 2 gives cool plus key name, and 3 and 4 give fixed
		// texts without the key name. Any other mode, such as 0 or 5, gives automatic plus key
		// name.
		String mName;
		if (mButton.getMode() == 1) {
			mName = mContext.getString(R.string.heat) + mButton.getKEY_NAM();
		} else if (mButton.getMode() == 2) {
			mName = mContext.getString(R.string.cool) + mButton.getKEY_NAM();
		} else if (mButton.getMode() == 3) {
			mName = mContext.getString(R.string.arefaction);
		} else if (mButton.getMode() == 4) {
			mName = mContext.getString(R.string.supply_air);
		}
		else {
			mName = mContext.getString(R.string.automatic) + mButton.getKEY_NAM();
		}
		return mName;
    }
	
	/**
	 * Holds a row's child views so getView can skip findViewById on reuse.
	 */
	class ViewHolder {
		ImageView deviceIcon;
		TextView deviceName;
	}
}
