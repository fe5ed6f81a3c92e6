/*
 * Lets the user pick a template icon for a ManageDevice passed in the launching intent and hands
 * the chosen icon name back to the caller. A fixed list of twelve icon names fills a GridView
 * through DeviceIconAdapter, with the device's current icon marked as selected. Each grid tap
 * moves the single selection mark and records the chosen name. The save button returns that name
 * as INTENT_DEVICE_NAME with RESULT_OK only if a tap happened, then closes the screen either way.
 */
package com.norvidor.remotecontrol.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.norvidor.remotecontrol.R;
import com.norvidor.remotecontrol.common.BitmapUtils;
import com.norvidor.remotecontrol.common.UIImageUnit;
import com.norvidor.remotecontrol.db.dao.DeviceIcon;
import com.norvidor.remotecontrol.db.data.ManageDevice;
import com.norvidor.remotecontrol.view.OnSingleClickListener;

import java.util.ArrayList;
import java.util.List;

public class SelectDeviceIconAcitivity extends TitleActivity {

	private GridView mIconGridView;
	private DeviceIconAdapter mDeviceIconAdapter;
	private Button mSaveButton;
	private ManageDevice mDevice;
	/**
	 * Icon name returned on save; starts as the device's current icon and follows each tap.
	 */
	private String deviceIcon;
	/**
	 * Stays true until the first grid tap; while it is true the save button finishes without
	 * setting a result, so the caller gets RESULT_CANCELED.
	 */
	private boolean unSelected = true;
	private List<DeviceIcon> mDeviceIconList = new ArrayList<DeviceIcon>();
	/**
	 * Index of the marked icon. It stays 0 when the device's icon is not one of the twelve names,
	 * in which case no item starts marked and the first tap just clears item 0 again.
	 */
	private int selectedPosition;
	private UIImageUnit mUiImageUnit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.select_device_icon_layout);
		setBackButtonVisble();
		setTitle(R.string.template_images);
		// The launching intent must carry a ManageDevice under INTENT_DEVICE, because mDevice is
		// read right below and again in initView.
		mDevice = (ManageDevice) this.getIntent().getSerializableExtra(
				"INTENT_DEVICE");
		deviceIcon = mDevice.getDeviceIcon();
		mUiImageUnit = new UIImageUnit(this);
		findView();
		setListener();
		// initView fills mDeviceIconList before the adapter is created and attached, so the grid's
		// first layout already has every icon and the current mark.
		initView();
		mDeviceIconAdapter = new DeviceIconAdapter();
		mIconGridView.setAdapter(mDeviceIconAdapter);
	}

	private void findView() {
		mIconGridView = (GridView) this.findViewById(R.id.icon_grilview);
		mSaveButton = (Button) this.findViewById(R.id.save_button);
	}

	private void setListener() {
		mIconGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int position, long id) {

						unSelected = false;
						// Clearing the old mark before setting the new one keeps at most one item
						// selected; tapping the marked icon again leaves it selected and still
						// counts as a choice.
						mDeviceIconList.get(selectedPosition).setSelected(false);
						mDeviceIconList.get(position).setSelected(true);
						selectedPosition = position;
						deviceIcon = mDeviceIconList.get(selectedPosition).getIconName();
						mDeviceIconAdapter.notifyDataSetChanged();
					}
				});

		mSaveButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				if (!unSelected) {
					Intent intent = new Intent();
					intent.putExtra("INTENT_DEVICE_NAME", deviceIcon);
					/**
					 * 设置返回数据
					 */
					setResult(RESULT_OK, intent);
				}
				SelectDeviceIconAcitivity.this.finish();
				SelectDeviceIconAcitivity.this.overridePendingTransition(0,
						R.anim.scale_down_in);
			}
		});
	}

	private void initView() {
		// The array order is the grid order; for example, a device whose icon is icon_tv starts
		// with position 3 marked.
		String[] deviceIcons = new String[]{"icon_ac",
				"icon_light", "icon_cloud_ac", "icon_tv"
				, "icon_switch", "icon_v", "icon_dish",
				 "icon_ir", "icon_stb", "icon_game",
				 "icon_like", "icon_star"};
		for (int i = 0; i < deviceIcons.length; i++) {
			DeviceIcon dcon = new DeviceIcon();
			dcon.setIconName(deviceIcons[i]);
			mDeviceIconList.add(dcon);
			// A null device icon matches none of the names, since equals is called on the array
			// entries.
			if(deviceIcons[i].equals(mDevice.getDeviceIcon())){
				dcon.setSelected(true);
				selectedPosition = i;
			}
		}
	}
	
	class DeviceIconAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mDeviceIconList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDeviceIconList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.device_icon_item_layout,
						null);
				viewHolder.icon = (ImageView) convertView
						.findViewById(R.id.icon);
				viewHolder.select = (ImageView) convertView
						.findViewById(R.id.select_icon);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			mUiImageUnit.initUIBg(viewHolder.icon,
					BitmapUtils.getImage(mDeviceIconList.get(position).getIconName()));
			// Both branches are needed because a recycled cell may still show the mark from the
			// item it held before.
			if(mDeviceIconList.get(position).isSelected()){
				viewHolder.select.setVisibility(View.VISIBLE);
			} else {
				viewHolder.select.setVisibility(View.GONE);
			}
			
			return convertView;
		}
		
		class ViewHolder {
			ImageView icon;
			ImageView select;
		}
		
	}
}
