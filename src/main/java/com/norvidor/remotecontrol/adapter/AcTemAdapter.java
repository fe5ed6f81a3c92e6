/*
 * Maps each list position to one whole degree and shows it in one TextView per row. There is no
 * backing list: the count and the items are worked out from the two bounds.
 */
package com.norvidor.remotecontrol.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvidor.remotecontrol.R;

/**
 * The temperatures of the AC study gallery, 16 to 30 degrees.
 */
public class AcTemAdapter extends BaseAdapter {
	private static final int MIN_TEM = 16;
	private static final int MAX_TEM = 30;
	private LayoutInflater mInflater;

	public AcTemAdapter(Context context) {
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Both ends are included: 30 - 16 + 1 gives 15 rows.
		return MAX_TEM - MIN_TEM + 1;
	}

	@Override
	public Integer getItem(int position) {
		// Position 0 is 16 and position 14 is 30.
		return MIN_TEM + position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Recycled rows are reused and only their text is reset.
			convertView = mInflater.inflate(R.layout.ac_tem_item_layout, null);
		}
		((TextView) convertView.findViewById(R.id.tem_value)).setText(String.valueOf(getItem(position)));
		return convertView;
	}
}
