/*
 * Screen that adds a new infrared device under the current control device, or renames an existing
 * one passed in as INTENT_DEVICE. The mIrDevice field decides the mode: null means add mode, where
 * the gallery picks the type, default name and preview icon. The icon button opens a popup with
 * camera, gallery and template choices. Camera and gallery results go through a crop request, and
 * all picker results land in onActivityResult, which sets the image shown on mGetImage. Save
 * checks the name, then either runs AC matching and downloads a code file (gallery position 6) or
 * goes straight to SaveDeviceTask. That task writes the database rows and the icon file, then
 * opens IrContentActivity.
 */
package com.norvidor.remotecontrol.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.broadlink.blirdaconlib.BLIrdaConMatchClass;

import com.norvidor.remotecontrol.R;
import com.norvidor.remotecontrol.common.BitmapUtils;
import com.norvidor.remotecontrol.common.CommonUnit;
import com.norvidor.remotecontrol.common.FileUtils;
import com.norvidor.remotecontrol.common.GetAcTypeUnit;
import com.norvidor.remotecontrol.common.Settings;
import com.norvidor.remotecontrol.communication.http.CodeDownLoadAccesser;
import com.norvidor.remotecontrol.db.dao.AcTableDao;
import com.norvidor.remotecontrol.db.dao.IRDeviceDao;
import com.norvidor.remotecontrol.db.data.AcTable;
import com.norvidor.remotecontrol.db.data.IRDevice;
import com.norvidor.remotecontrol.db.data.ManageDevice;
import com.norvidor.remotecontrol.fragment.IrContentActivity;
import com.norvidor.remotecontrol.view.D3Gallery;
import com.norvidor.remotecontrol.view.MMAlert;
import com.norvidor.remotecontrol.view.MyProgressDialog;
import com.norvidor.remotecontrol.view.OnSingleClickListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AddIRDeviceActicity extends TitleActivity {

	/**
	 * Compared with resultCode in onActivityResult; Activity.RESULT_CANCELED is also 0, so a
	 * cancelled picker returns early there.
	 */
	private static final int NONE = 0;
	/**
	 * Request codes for startActivityForResult, routed in onActivityResult; both PHOTOHRAPH and
	 * PHOTOZOOM results are passed on to a crop request that comes back as PHOTO_CODE.
	 */
	private static final int PHOTOHRAPH = 1;// 拍照
	private static final int PHOTOZOOM = 2; // 缩放
	private static final int PHOTO_CODE = 3;// 结果
	private static final int MASTERPLATE = 4;// 模版
	private static final String IMAGE_UNSPECIFIED = "image/*";

	private D3Gallery mGallery;
	private ArrayList<BitmapDrawable> mBitmaps = new ArrayList<BitmapDrawable>();
	private Button mImageIcon;
	private ImageView mGetImage;
	private EditText mDeviceName;
	private Button mSaveButton;

	private PopupWindow popAlert;
	private ManageDevice mDevice;
	private IRDevice mIrDevice;
	/**
	 * Gallery icons indexed by position; the same position indexes mIRNameArray and is stored as
	 * the device TYPE, and position 6 makes the save button run addFixAc.
	 */
	private int[] ids = new int[] { R.drawable.icon_ac, R.drawable.icon_tv,
			R.drawable.icon_stb, R.drawable.icon_v, R.drawable.icon_c,
			R.drawable.icon_dish, R.drawable.icon_cloud_ac, R.drawable.icon_xiaomi,
			R.drawable.icon_itv };

	/**
	 * Default names read from R.array.ir_array; onItemSelected indexes this by gallery position,
	 * so it needs an entry for each index of ids.
	 */
	private String[] mIRNameArray;
	/**
	 * In add mode this follows the gallery selection; in edit mode intView loads it from the
	 * device TYPE so setSelection opens on the stored type.
	 */
	private int mSelectType = 0;
	/**
	 * File name inside Settings.CACHE_PATH used as the camera output and as the target for the
	 * cropped photo.
	 */
	private String mTempImage = "temp_icon.png";
	private Button mDeleteButton;
	private TextView mAddNewTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_ir_device_layout);
		// Control device whose MAC names the data folder and keys the database queries in
		// SaveDeviceTask.
		mDevice = mApplication.getmControlDevice();
		setBackButtonVisble();
		setTitle(R.string.add_new_device);
		mIrDevice = (IRDevice) this.getIntent().getSerializableExtra(
				"INTENT_DEVICE");
		mIRNameArray = this.getResources().getStringArray(R.array.ir_array);

		// Order matters: initData fills mBitmaps before the adapter is set, findView must come
		// before the methods that touch views, and intView sets mSelectType before setSelection
		// uses it.
		initData();
		findView();
		initMenu();
		setlistener();
		intView();
		mGallery.setSpacing(50);
		mGallery.setFadingEdgeLength(0);
		mGallery.setGravity(Gravity.CENTER_VERTICAL);
		mGallery.setAdapter(new GalleryAdapter());
		mGallery.setSelection(mSelectType);
		// Edit mode: the touch listener consumes every touch so the type cannot change, and the
		// gallery and its hint are hidden.
		if (mIrDevice != null) {
			mGallery.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			mDeviceName.setText(mIrDevice.getNAME());
			mGallery.setVisibility(View.GONE);
			mAddNewTextView.setVisibility(View.GONE);
		}
	}

	private void findView() {
		mGallery = (D3Gallery) findViewById(R.id.gallery);
		mImageIcon = (Button) findViewById(R.id.device_image);
		mSaveButton = (Button) findViewById(R.id.save_button);
		mDeleteButton = (Button) findViewById(R.id.delete_btn);
		mDeviceName = (EditText) findViewById(R.id.device_name);
		mGetImage = (ImageView) findViewById(R.id.get_image);
		mAddNewTextView = (TextView) findViewById(R.id.add_new_text_bg);
	}

	private void setlistener() {
		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// One layout params object, 52 by 80 dp, shared by every view that becomes selected.
			ViewGroup.LayoutParams lp = new Gallery.LayoutParams(CommonUnit
					.dip2px(AddIRDeviceActicity.this, 52), CommonUnit.dip2px(
					AddIRDeviceActicity.this, 80));

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				view.setLayoutParams(lp);
				// Only in add mode does a selection change the type, preview image and default
				// name; it also resets any custom icon on the button to the default one.
				if (mIrDevice == null) {
					mSelectType = position;
					mGetImage.setBackgroundResource(ids[position]);
					mDeviceName.setText(mIRNameArray[position]);
					// Moves the cursor to the end of the new default name.
					mDeviceName.setSelection(mDeviceName.getText().length());
					mImageIcon.setBackgroundResource(R.drawable.device_defalut_icon);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		mImageIcon.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				popShow();
			}
		});

		mSaveButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// A name that is empty after trimming is rejected; otherwise "" is passed to
				// SaveDeviceTask to mean no downloaded code file.
				if (mDeviceName.getText().toString().trim().length() == 0) {
					Toast.makeText(AddIRDeviceActicity.this,
							R.string.err_null_device, Toast.LENGTH_SHORT)
							.show();
				} else if (mIrDevice == null
						&& mGallery.getSelectedItemPosition() == 6) {
					addFixAc();
				} else {
					new SaveDeviceTask().execute("");
				}
			}
		});

		mDeleteButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				mDeviceName.setText("");
			}
		});

		mDeviceName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear button is shown only while the name field has text.
				if (s.length() == 0) {
					mDeleteButton.setVisibility(View.GONE);
				} else {
					mDeleteButton.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Runs AC matching with the study message shown; on success, count gives the number of usable
	 * entries in the name and url arrays.
	 */
	private void addFixAc() {
		GetAcTypeUnit getAcTypeUnit = new GetAcTypeUnit(this, mDevice);
		getAcTypeUnit.setDialogMessage(R.string.study_ac_msg);
		getAcTypeUnit.intoStudyCode(new GetAcTypeUnit.CheckCodeListener() {
			@Override
			public void success(final BLIrdaConMatchClass acCodeResult) {
				// Copies only the first count names, so the alert lists exactly the matched
				// entries.
				final String[] showName = new String[acCodeResult.count];
				System.arraycopy(acCodeResult.name, 0, showName, 0,
						acCodeResult.count);
				// A single match downloads at once; with several, the user picks one and the same
				// index selects its url.
				if (acCodeResult.count == 1) {
					Log.e("url", acCodeResult.url[0] + "");
					downLoadCode(acCodeResult.url[0]);
				} else {
					MMAlert.showAlert(AddIRDeviceActicity.this,
							getString(R.string.match_ac), showName, null,
							new MMAlert.OnAlertSelectId() {

								@Override
								public void onClick(int postion) {
									// Only an index inside the name list starts a download; any
									// other index from the alert does nothing.
									if (postion < showName.length) {
										downLoadCode(acCodeResult.url[postion]);
									}
								}
							}, null).show();
				}
			}

			@Override
			public void fail(int type) {
				// Each known failure type maps to its own toast; any other value shows nothing.
				switch (type) {
				case GetAcTypeUnit.GET_NONE:
					toastShow(R.string.err_network);
					break;
				case GetAcTypeUnit.GET_FIAL_NO_AC:
					toastShow(R.string.err_get_fail);
					break;
				case GetAcTypeUnit.GET_FIAL_BY_DOWNLOAD:
					toastShow(R.string.err_download_fail);
					break;
				}
			}
		});
	}

	/**
	 * On success the file name taken from the url is passed to SaveDeviceTask, which stores it as
	 * the AcTable code name.
	 */
	private void downLoadCode(final String url) {
		CodeDownLoadAccesser downLoadAccessser = new CodeDownLoadAccesser(this);
		downLoadAccessser.access(url, new CodeDownLoadAccesser.DownLoadLinster() {
			@Override
			public void downEnd(boolean ok) {
				if (ok) {
					new SaveDeviceTask().execute(FileUtils.getFileNameByUrl(url));
				} else {
					toastShow(R.string.err_download_fail);
				}
			}
		});
	}

	private void toastShow(int resid) {
		Toast.makeText(this, resid, Toast.LENGTH_SHORT).show();
	}

	/**
	 * In edit mode, loads the stored icon from IR_DATA_PATH/<mac>/<PICTURE>; if decodeFile returns
	 * null (for example, a missing file), both views keep their layout backgrounds.
	 */
	private void intView() {
		if (mIrDevice != null) {
			mSelectType = mIrDevice.getTYPE();
			mDeviceName.setText(mIrDevice.getNAME());
			File sdcardTempFile = new File(Settings.IR_DATA_PATH
					+ File.separator + mDevice.getDeviceMac(),
					mIrDevice.getPICTURE());
			Bitmap bmp = BitmapFactory.decodeFile(sdcardTempFile
					.getAbsolutePath());
			if (bmp != null) {
				mImageIcon.setBackgroundDrawable(new BitmapDrawable(BitmapUtils
						.toImageCircle(bmp)));
				mGetImage.setBackgroundDrawable(new BitmapDrawable(BitmapUtils
						.toImageCircle(bmp)));
				bmp.recycle();
			}
		}
	}

	/**
	 * Builds the photo popup once; each choice starts its request and dismisses the popup, and
	 * cancel only dismisses it.
	 */
	private void initMenu() {
		View mAlertLayout = getLayoutInflater().inflate(
				R.layout.select_photo_alert_layout, null);
		LinearLayout cameraButton = (LinearLayout) mAlertLayout
				.findViewById(R.id.by_camera);
		Button photoButton = (Button) mAlertLayout.findViewById(R.id.by_photo);
		Button cacelButton = (Button) mAlertLayout.findViewById(R.id.cancel);
		Button masterplateButton = (Button) mAlertLayout
				.findViewById(R.id.by_masterplate);
		cacelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popAlert.dismiss();
			}
		});

		cameraButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initCamera();
			}
		});

		photoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				starrtToImage();
			}
		});

		masterplateButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// Opens the template picker for the control device; its chosen image name comes
				// back under MASTERPLATE.
				Intent intent = new Intent();
				intent.setClass(AddIRDeviceActicity.this,
						SelectDeviceIconAcitivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("INTENT_DEVICE", mDevice);
				AddIRDeviceActicity.this.startActivityForResult(intent,
						MASTERPLATE);
				popAlert.dismiss();
			}
		});

		// Full-screen focusable popup; outside touches are not passed through.
		popAlert = new PopupWindow(mAlertLayout, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		popAlert.setFocusable(true);
		popAlert.setTouchable(true);
		popAlert.setOutsideTouchable(false);
		popAlert.setAnimationStyle(R.style.AnimationPreview);
	}

	private void popShow() {
		popAlert.showAtLocation((View) findViewById(R.id.edit_device_page),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	private void initCamera() {
		// EXTRA_OUTPUT makes the camera write the photo to the temp file, which onActivityResult
		// then reads back.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(Settings.CACHE_PATH, mTempImage)));
		startActivityForResult(intent, PHOTOHRAPH);
		popAlert.dismiss();
	}

	private void starrtToImage() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, PHOTOZOOM);
		popAlert.dismiss();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_CANCELED (0) stops here, so a cancelled picker changes nothing.
		if (resultCode == NONE)
			return;
		// This is handled before the null check on data because it reads the photo from the temp
		// file it asked the camera to write, not from data.
		if (requestCode == PHOTOHRAPH) {
			File picture = new File(Settings.CACHE_PATH, mTempImage);
			startPhotoZoom(Uri.fromFile(picture));
		}

		if (data == null)
			return;

		if (requestCode == PHOTOZOOM) {
			// 读取uri所在的图片
			startPhotoZoom(data.getData());
		}

		// The crop was asked to return data, so the bitmap arrives as the "data" extra; it is
		// shown as a circle and saved as a JPEG at quality 75 to the temp file.
		if (requestCode == PHOTO_CODE) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				Bitmap photo = extras.getParcelable("data");
				mImageIcon.setBackgroundDrawable(new BitmapDrawable(BitmapUtils
						.toImageCircle(photo)));
				mGetImage.setBackgroundDrawable(new BitmapDrawable(BitmapUtils
						.toImageCircle(photo)));
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				photo.compress(Bitmap.CompressFormat.JPEG, 75, baos);
				File file = new File(Settings.CACHE_PATH + File.separator
						+ mTempImage);
				byte[] tempInData = baos.toByteArray();
				FileUtils.saveBytesToFile(tempInData, file);
				photo.recycle();
			}
		}

		// Template result: the named image is loaded for both views and written to CACHE_PATH
		// under the control device's icon name.
		if (requestCode == MASTERPLATE) { // 模版,返回文件名 ,生成文件
			String mImageName = data.getStringExtra("INTENT_DEVICE_NAME");
			mImageIcon.setBackgroundDrawable(new BitmapDrawable(BitmapUtils
					.getBitmapByImageName(this, mImageName)));
			mGetImage.setBackgroundDrawable(new BitmapDrawable(BitmapUtils
					.getBitmapByImageName(this, mImageName)));
			FileUtils.saveBitmapToFile(new BitmapDrawable(BitmapUtils
					.getBitmapByImageName(this, mImageName)).getBitmap(),
					Settings.CACHE_PATH + File.separator
							+ mDevice.getDeviceIcon());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Crop request for a 1:1 square of 120 by 120 pixels; return-data makes the bitmap come back
	 * in the result extras read by the PHOTO_CODE branch.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 120);
		intent.putExtra("outputY", 120);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_CODE);
	}

	private void initData() {
		// Fills mBitmaps in the order of ids so adapter positions match ids and mIRNameArray.
		for (int i = 0; i < ids.length; i++) {
			mBitmaps.add((BitmapDrawable) getResources().getDrawable(ids[i]));
		}
	}

	/**
	 * Adapter over mBitmaps; item and id are both the position.
	 */
	private class GalleryAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mBitmaps.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A view is created only when none is given for reuse; a reused view just gets a new
			// drawable.
			if (convertView == null) {
				convertView = new ImageView(AddIRDeviceActicity.this);
				convertView
						.setLayoutParams(new Gallery.LayoutParams(CommonUnit
								.dip2px(AddIRDeviceActicity.this, 52),
								CommonUnit.dip2px(AddIRDeviceActicity.this, 80)));
			}
			ImageView imageView = (ImageView) convertView;
			imageView.setImageDrawable(mBitmaps.get(position));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			return imageView;
		}
	}

	/**
	 * Saves the device row and its icon file off the UI thread, then reopens IrContentActivity at
	 * the new position. When the database step fails, the screen stays open.
	 */
	class SaveDeviceTask extends AsyncTask<String, Void, Boolean> {
		/**
		 * Created in onPreExecute and dismissed in onPostExecute on either result.
		 */
		MyProgressDialog progressDialog;
		/**
		 * Index of the new device in the MAC's list, equal to the count before insertion; it stays
		 * 0 in edit mode and is passed on as INTENT_POSITION.
		 */
		int postion;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = MyProgressDialog
					.createDialog(AddIRDeviceActicity.this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Creates the per-MAC data folder, plus a .nomedia entry made with mkdirs, only when
			// the folder is missing.
			String macPath = Settings.IR_DATA_PATH + File.separator
					+ mDevice.getDeviceMac();
			File macFile = new File(macPath);
			if (!macFile.exists()) {
				macFile.mkdirs();
				File nomedia = new File(macPath, ".nomedia");
				nomedia.mkdirs();
			}

			try {
				int deviceId = 0;
				IRDeviceDao dao = new IRDeviceDao(getHelper());
				List<IRDevice> deviceList = new ArrayList<IRDevice>();
				deviceList.addAll(dao.getDeviceByIRMac(mDevice.getDeviceMac()));
				if (mIrDevice == null) {
					mIrDevice = new IRDevice();
					mIrDevice.setMAC(mDevice.getDeviceMac());
					mIrDevice.setNAME(mDeviceName.getText().toString().trim());
					mIrDevice.setTYPE(mSelectType);
					// A new device gets id 0 and device_0.png when the MAC has none; otherwise it
					// gets the last listed device's id plus one, for example ids 0, 1, 4 give 5
					// and device_5.png.
					if (deviceList.isEmpty()) {
						mIrDevice.setDeviceId(0);
						mIrDevice.setPICTURE("device_0.png");
					} else {
						// The local deviceId is also the AcTable parent id; in the empty case it
						// stays 0, which matches the new device's id.
						deviceId = deviceList.get(deviceList.size() - 1)
								.getDeviceId() + 1;
						mIrDevice.setDeviceId(deviceList.get(
								deviceList.size() - 1).getDeviceId() + 1);
						mIrDevice
								.setPICTURE("device_" + mIrDevice.getDeviceId()
										+ ".png");
					}
					postion = deviceList.size();

					// This is a reference comparison; the "" literal from the save button is the
					// same interned string, so that path adds no AcTable row.
					if (params[0] != "") {
						AcTableDao acTableDao = new AcTableDao(getHelper());
						AcTable acTable = new AcTable();
						acTable.setCodeName(params[0]);
						acTable.setParentID(deviceId);
						acTable.setMac(mDevice.getDeviceMac());
						acTableDao.createOrUpdate(acTable);
					}

				} else {
					// Edit mode changes only the name; type and picture keep their stored values.
					mIrDevice.setNAME(mDeviceName.getText().toString().trim());
				}
				dao.createOrUpdate(mIrDevice);

			} catch (SQLException e) {
				e.printStackTrace();
				return false;
			}
			// The icon file is written once the database step succeeded. It is named by the
			// device's PICTURE, which is what intView later decodes.
			FileUtils.saveBitmapToFile(((BitmapDrawable) mGetImage
					.getBackground()).getBitmap(), macPath + File.separator
					+ mIrDevice.getPICTURE());
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			if (!result) {
				return;
			}
			Intent intent = new Intent();
			intent.setClass(AddIRDeviceActicity.this, IrContentActivity.class);
			intent.putExtra("INTENT_POSITION", postion);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			AddIRDeviceActicity.this.startActivity(intent);
			AddIRDeviceActicity.this.finish();
			AddIRDeviceActicity.this.overridePendingTransition(0, R.anim.scale_down_in);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A press that reaches the activity rather than a view hides the soft keyboard.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			closeInputMethod();
		}
		return super.onTouchEvent(event);
	}

	private void closeInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard only when a focused view with a window token exists.
		if (getCurrentFocus() != null
				&& getCurrentFocus().getWindowToken() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
