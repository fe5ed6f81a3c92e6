/*
 * Lets the user pick a learned IR button of the current control device and returns that button's
 * IR code to the caller. IR devices stored for the control device's MAC fill a spinner that opens
 * right away. Choosing one loads its buttons from the database into a shared list and shows them
 * through an adapter chosen by the device's TYPE. Tapping a button reads its code from a file
 * under the device's data folder, sets it as the result and finishes. Database errors are printed
 * and leave the affected list empty or unchanged.
 */
package com.norvidor.remotecontrol.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvidor.remotecontrol.R;
import com.norvidor.remotecontrol.adapter.ACAdapter;
import com.norvidor.remotecontrol.adapter.CSTAdapter;
import com.norvidor.remotecontrol.adapter.STBAdapter;
import com.norvidor.remotecontrol.adapter.SoundAdapter;
import com.norvidor.remotecontrol.adapter.TVAdapter;
import com.norvidor.remotecontrol.common.BitmapUtils;
import com.norvidor.remotecontrol.common.CommonUnit;
import com.norvidor.remotecontrol.common.FileUtils;
import com.norvidor.remotecontrol.common.Settings;
import com.norvidor.remotecontrol.db.dao.ButtonTableDao;
import com.norvidor.remotecontrol.db.dao.IRDeviceDao;
import com.norvidor.remotecontrol.db.data.ButtonTable;
import com.norvidor.remotecontrol.db.data.IRDevice;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SelectIrButtonActivity extends TitleActivity {

	private Spinner mSpinner;
	private ListView mSubListView;
	/**
	 * Devices listed in the spinner, filled once by queryIrDevice.
	 */
	private List<IRDevice> mNaviList = new ArrayList<IRDevice>();
	/**
	 * Buttons of the selected device. Each query method clears and refills this same list object,
	 * and both the list adapters and the item-click lookup read it, so a tapped position matches
	 * the row on screen.
	 */
	private List<ButtonTable> mIRButtonList = new ArrayList<ButtonTable>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBackButtonVisble();
		setTitle(R.string.study_button);
		// queryIrDevice only fills mNaviList and touches no views, so it can run before
		// setContentView; it must run before the spinner adapter is set.
		queryIrDevice();
		setContentView(R.layout.select_ir_layout);
		findView();
		setListener();
		mSpinner.setAdapter(new IRDeviceAdapter());
		// Opens the spinner's drop-down at once so the user picks a device first.
		mSpinner.performClick();
	}

	private void findView() {
		mSpinner = (Spinner) findViewById(R.id.spinner);
		mSubListView = (ListView) findViewById(R.id.sub_listview);// 显示对应分组内容
	}

	private void setListener() {
		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// TYPE picks both the query and the adapter: 0 uses queryIRButton with ACAdapter,
				// 1 TV, 2 STB, 3 Sound and 4 CST, the last four through the NoCustom queries. Any
				// other TYPE leaves the button list and its adapter as they were.
				if (mNaviList.get(position).getTYPE() == 0) {
					queryIRButton(mNaviList.get(position).getDeviceId());
					mSubListView.setAdapter(new ACAdapter(SelectIrButtonActivity.this, mIRButtonList));
				} else if (mNaviList.get(position).getTYPE() == 1) {
					queryTVNoCustomButton(mNaviList.get(position).getDeviceId());
					mSubListView.setAdapter(new TVAdapter(SelectIrButtonActivity.this, mIRButtonList));
				} else if (mNaviList.get(position).getTYPE() == 3) {
					querySoundNoCustomButton(mNaviList.get(position).getDeviceId());
					mSubListView.setAdapter(new SoundAdapter(SelectIrButtonActivity.this, mIRButtonList));
				} else if (mNaviList.get(position).getTYPE() == 2) {
					querySTBNoCustomButton(mNaviList.get(position).getDeviceId());
					mSubListView.setAdapter(new STBAdapter(SelectIrButtonActivity.this, mIRButtonList));
				} else if (mNaviList.get(position).getTYPE() == 4) {
					queryCSNoCustomButton(mNaviList.get(position).getDeviceId());
					mSubListView.setAdapter(new CSTAdapter(SelectIrButtonActivity.this, mIRButtonList));
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		mSubListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The code is read from the file named by the button's CODE, inside the folder for
				// the control device's MAC under IR_DATA_PATH, and returned to the caller under
				// INTENT_IR_CODDE.
				String code = FileUtils.getCodeByFilePath(Settings.IR_DATA_PATH + File.separator + mApplication.getmControlDevice().getDeviceMac() + File.separator + mIRButtonList.get(position).getCODE());
				Intent intent = new Intent();
				intent.putExtra("INTENT_IR_CODDE", code);
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(0, R.anim.scale_down_in);
			}
		});
	}

	/**
	 * On SQLException the stack trace is printed and mNaviList stays empty, so the spinner shows
	 * no devices.
	 */
	private void queryIrDevice() {
		try {
			IRDeviceDao deviceDao = new IRDeviceDao(getHelper());
			mNaviList.clear();
			mNaviList.addAll(deviceDao.getDeviceByIRMacNoDish(mApplication.getmControlDevice().getDeviceMac()));
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询按键
	 */
	private void queryIRButton(int id) {
		// If the DAO constructor throws, the previous buttons remain; if the query throws after
		// clear, the list is left empty. The four NoCustom query methods below behave the same
		// way.
		try {
			ButtonTableDao buttonDao = new ButtonTableDao(getHelper());
			mIRButtonList.clear();
			mIRButtonList.addAll(buttonDao.queryButton(mApplication.getmControlDevice().getDeviceMac(), id));
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询非自定义按键（电视)
	 */
	private void queryTVNoCustomButton(int id) {
		try {
			ButtonTableDao buttonDao = new ButtonTableDao(getHelper());
			mIRButtonList.clear();
			mIRButtonList.addAll(buttonDao.queryTVNoCustomButton(mApplication.getmControlDevice().getDeviceMac(), id));
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询非自定义按键(音响)
	 */
	private void querySoundNoCustomButton(int id) {
		try {
			ButtonTableDao buttonDao = new ButtonTableDao(getHelper());
			mIRButtonList.clear();
			mIRButtonList.addAll(buttonDao.querySoundNoCustomButton(mApplication.getmControlDevice().getDeviceMac(), id));
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询非自定义按键 (机顶盒)
	 */
	private void querySTBNoCustomButton(int id) {
		try {
			ButtonTableDao buttonDao = new ButtonTableDao(getHelper());
			mIRButtonList.clear();
			mIRButtonList.addAll(buttonDao.querySTBNoCustomButton(mApplication.getmControlDevice().getDeviceMac(), id));
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询非自定义按键（有线电视)
	 */
	private void queryCSNoCustomButton(int id) {
		try {
			ButtonTableDao buttonDao = new ButtonTableDao(getHelper());
			mIRButtonList.clear();
			mIRButtonList.addAll(buttonDao.queryCSNoCustomButton(mApplication.getmControlDevice().getDeviceMac(), id));
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	class IRDeviceAdapter extends BaseAdapter {

		String mIconPath;
		private int width;

		public IRDeviceAdapter() {
			super();
			// Icons are looked up in the same per-MAC folder as the IR code files; the path is
			// built once when the adapter is created.
			mIconPath = Settings.IR_DATA_PATH + File.separator + mApplication.getmControlDevice().getDeviceMac();
			// Target size for decoded icons: 60 dp converted to pixels, used for both width and
			// height.
			width = CommonUnit.dip2px(SelectIrButtonActivity.this, 60);
		}

		@Override
		public int getCount() {
			return mNaviList.size();
		}

		@Override
		public Object getItem(int position) {
			return mNaviList.get(position);
		}

		@Override
		public int getItemViewType(int position) {
			return super.getItemViewType(position);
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
				convertView = getLayoutInflater().inflate(R.layout.ir_spinner_item_layout, null);
				viewHolder.deviceIcon = (ImageView) convertView.findViewById(R.id.device_icon);
				viewHolder.deviceName = (TextView) convertView.findViewById(R.id.device_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.deviceName.setText(mNaviList.get(position).getNAME());
			File sdcardTempFile = new File(mIconPath, mNaviList.get(position).getPICTURE());
			// The icon is decoded from its file each time a row is drawn, at the target size.
			Bitmap bmp = BitmapUtils.getBitmapFromFile(sdcardTempFile, width, width);
			// A missing or unreadable file gives null, and the row shows no icon.
			if (bmp != null) {
				viewHolder.deviceIcon.setBackgroundDrawable(new BitmapDrawable(BitmapUtils.toRoundCorner(bmp)));
				bmp.recycle();
			} else {
				// Clearing the background matters for reused rows, which would otherwise keep the
				// previous device's icon.
				viewHolder.deviceIcon.setBackgroundDrawable(null);
			}

			return convertView;
		}

		class ViewHolder {
			ImageView deviceIcon;
			TextView deviceName;
		}
	}

}
