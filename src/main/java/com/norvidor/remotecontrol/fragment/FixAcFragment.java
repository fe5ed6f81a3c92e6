/*
 * Drives an infrared air-conditioner remote screen for one stored remote. queryAcInfo loads the
 * saved state row. initData reads the product description from the code file and either builds the
 * mode, temperature and wind-speed galleries or shows a button-only layout. Each gallery selection
 * or button press writes into mAcTable and sets mPressKeyNum. sendCode then turns that state and
 * key into IR bytes through BLIrdaConLib and transmits them with RemoteUnit. When the transmission
 * ends, the row is saved and the galleries are resynced. Sends are suppressed for one second after
 * loading so that the initial gallery selections do not transmit.
 */
package com.norvidor.remotecontrol.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.broadlink.blirdaconlib.BLIrdaConLib;
import cn.com.broadlink.blirdaconlib.BLIrdaConProduct;
import cn.com.broadlink.blirdaconlib.BLIrdaConState;

import com.norvidor.remotecontrol.R;
import com.norvidor.remotecontrol.common.CommonUnit;
import com.norvidor.remotecontrol.common.FileUtils;
import com.norvidor.remotecontrol.common.Settings;
import com.norvidor.remotecontrol.communication.RemoteUnit;
import com.norvidor.remotecontrol.db.dao.AcTableDao;
import com.norvidor.remotecontrol.db.data.AcTable;
import com.norvidor.remotecontrol.db.data.IRDevice;
import com.norvidor.remotecontrol.db.data.ManageDevice;
import com.norvidor.remotecontrol.udpcommunication.UDPAccesser;
import com.norvidor.remotecontrol.view.CustomGallery;
import com.norvidor.remotecontrol.view.MyProgressDialog;
import com.norvidor.remotecontrol.view.OnSingleClickListener;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 固定方式的空调
 */
public class FixAcFragment extends BaseFragment {

    /**
     * Built from the activity and the control device in setContentView; sendCode uses it to
     * transmit every code.
     */
    private RemoteUnit mRemoteUnit;
    /**
     * Assigned only in initData when the code file exists, and stays null otherwise. The add and
     * close buttons check it before using its temperature range or status count.
     */
    private BLIrdaConProduct mBLIrdaConProduct;

    // 控件
    private Button mTemAddButton;
    private Button mTemReduceButton;
    private Button mCloseButton;

    private Button mNoTemReduceButton;
    private Button mNoTemAddButton;
    private Button mNoCloseButton;

    private Button mNoModeButton;
    private Button mNoWindSpeedButton;

    /**
     * Temperature positions map to degrees as min_temperature plus position, so position 0 is the
     * product's lowest temperature.
     */
    private CustomGallery mTemGallery;
    private CustomGallery mWindSpeedGallery;
    private CustomGallery mModeGallery;
    private TextView mTemText;
    private TextView mTemUnitText;
    private TextView mIrNameText;
    private TextView mAcNumText;

    private TextView mNoIrNameText;
    private TextView mNoAcNumText;

    /** 当前控制的设备 */
    private ManageDevice mDevice;
    /**
     * Read from the fragment arguments under "INTENT_DEVICE". Its device id, together with
     * mDevice's MAC, selects the stored row, and its name fills both name labels.
     */
    private IRDevice mIRDevice;
    /**
     * Holds the current switch status, temperature, mode, wind speed and code name. It is not null
     * after queryAcInfo, and the listeners write into it before sendCode reads it.
     */
    private AcTable mAcTable;

    private RelativeLayout mTemlayout;
    private RelativeLayout mNoTemlayout;

    /** 是否第一次加载 */
    private boolean mFirstLoading = true;

    /**
     * Rebuilt by initData with one entry per product mode, so gallery position i is list index i.
     * The mode listener and initHasTemView rely on that alignment.
     */
    private ArrayList<TypeValue> mModeList = new ArrayList<TypeValue>();
    /**
     * Filled like mModeList from the product's wind speeds, and indexed by wind gallery position
     * in its listener.
     */
    private ArrayList<TypeValue> mWindSpeedList = new ArrayList<TypeValue>();

    /**
     * These values go to irda_low_data_output as the pressed key. The buttons in the layout
     * without temperature use the same numbers.
     */
    private final int SWITCH = 0;
    private final int MODE = 1;
    private final int TEM_ADD = 2;
    private final int TEM_RED = 3;
    private final int WIN_SPEED = 4;

    /** 最后按下的按键 */
    private int mPressKeyNum;

    /** 判断是否是无温度模式 */
    private boolean mIsNoTemMode = false;

    @Override
    public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before the galleries get adapters, so the selection events fired while the views are
        // set up update mAcTable without scheduling any send.
        mFirstLoading = true;
        View view = inflater.inflate(R.layout.fixed_ac_layout, container, false);
        mDevice = mApplication.getmControlDevice();
        // 获取空调信息
        mIRDevice = (IRDevice) getArguments().getSerializable("INTENT_DEVICE");

        // Created before queryAcInfo; it needs only the activity and the control device, not the
        // stored row.
        mRemoteUnit = new RemoteUnit(getActivity(), mDevice);
        // 查询空调信息
        queryAcInfo();
        // findView must precede setListener and initData, which attach listeners, adapters and
        // visibility to these views. The listeners are attached before the adapters, so the first
        // selection events already reach them.
        findView(view);
        setListener();

        // When nothing is stored for this remote, queryAcInfo gives an empty table that names no
        // code file, so initData sets no adapters, the galleries stay empty and the missing-code
        // toast shows.
        if (mAcTable != null) {
            // 初始化数据
            initData();
        }
        // 加载一秒后才允许选择发码
        deleyCanControls();
        // Both layouts get the same name, because initData decides later which one is visible.
        mIrNameText.setText(mIRDevice.getNAME());
        mNoIrNameText.setText(mIRDevice.getNAME());

        return view;
    }

    /**
     * Created on the thread that builds the fragment; after the delay its runnable clears
     * mFirstLoading so selections can send codes.
     */
    Handler DelayHandler = new Handler();
    Runnable mDelayRunnerTask = new Runnable() {
        @Override
        public void run() {
            // From here on, scheduleModeSend, scheduleTemSend and scheduleWindSpeedSend post their
            // delayed sends.
            mFirstLoading = false;
        }
    };

    private void deleyCanControls() {
        // Removing first means a repeated call restarts the one-second window instead of leaving
        // two runs queued.
        DelayHandler.removeCallbacks(mDelayRunnerTask);
        DelayHandler.postDelayed(mDelayRunnerTask, 1000);
    }

    private void findView(View view) {

        // Both layouts are inflated together; initData shows one and hides the other based on the
        // product counts.
        mTemlayout = (RelativeLayout) view.findViewById(R.id.tem_layout);
        mNoTemlayout = (RelativeLayout) view.findViewById(R.id.no_tem_layout);

        mCloseButton = (Button) view.findViewById(R.id.btn_close);
        mTemAddButton = (Button) view.findViewById(R.id.btn_ac_tem_add);
        mTemReduceButton = (Button) view.findViewById(R.id.btn_ac_tem_reduce);

        mNoCloseButton = (Button) view.findViewById(R.id.btn_no_close);
        mNoTemAddButton = (Button) view.findViewById(R.id.btn_tem_add);
        mNoTemReduceButton = (Button) view.findViewById(R.id.btn_tem_reduce);

        mNoModeButton = (Button) view.findViewById(R.id.btn_mode);
        mNoWindSpeedButton = (Button) view.findViewById(R.id.btn_wind_speed);

        mIrNameText = (TextView) view.findViewById(R.id.ir_name);
        mNoIrNameText = (TextView) view.findViewById(R.id.no_ir_name);

        mTemText = (TextView) view.findViewById(R.id.tem);
        mTemUnitText = (TextView) view.findViewById(R.id.tem_unit);

        mAcNumText = (TextView) view.findViewById(R.id.ac_num);
        mNoAcNumText = (TextView) view.findViewById(R.id.no_ac_num);

        mModeGallery = (CustomGallery) view.findViewById(R.id.ac_mode_gallery);

        mTemGallery = (CustomGallery) view.findViewById(R.id.ac_tem_gallery);

        mWindSpeedGallery = (CustomGallery) view.findViewById(R.id.ac_wind_speed_gallery);

    }

    /**
     * 事件
     */
    private void setListener() {

        // Holds the last highlighted item view and its normal image so it can be restored when
        // another mode is selected.
        mModeGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            ImageView cacheView;
            int cacheResId = -1;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The key is set before the null check, so a call with a null view still changes
                // mPressKeyNum while leaving the mode unchanged.
                mPressKeyNum = MODE;
                if (view != null) {
                    // The mode stored is the library value typeVale of the selected entry, not the
                    // gallery position.
                    mAcTable.setMode(((TypeValue) parent.getAdapter().getItem(position)).typeVale);

                    ImageView cView = ((ImageView) view.findViewById(R.id.mode_image));
                    // The selected item shows the resource whose id is one less than its entry's
                    // resId; the adapter draws resId itself for the other items.
                    cView.setImageResource(mModeList.get(position).resId - 1);

                    // 恢复上一个视图
                    if (cacheResId != -1 && cacheView != null) {
                        // The previously selected item gets back its own resId image, so only one
                        // item at a time shows the altered image.
                        cacheView.setImageResource(cacheResId);
                    }
                    cacheView = cView;
                    cacheResId = mModeList.get(position).resId;

                    scheduleModeSend();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mTemGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            TextView cacheView;
            // Stays -1 until the first selection. That first selection, made while loading, leaves
            // mPressKeyNum as whatever was set before.
            int lastPosition = -1;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Moving from position 5 to 4 picks TEM_RED. Moving from 4 to 5, or reselecting
                // the same position, picks TEM_ADD.
                if (lastPosition != -1 && lastPosition > position) {
                    mPressKeyNum = TEM_RED;
                } else if (lastPosition != -1) {
                    mPressKeyNum = TEM_ADD;
                }
                lastPosition = position;

                // While the unit is off, the label shows the closed text, but the selected
                // temperature is still stored below.
                if (mAcTable.getSwitchStatus() == 0) {
                    mTemText.setText(R.string.close_ac);
                } else {
                    mTemText.setText(String.valueOf(parent.getAdapter().getItem(position)));
                }
                // Items are strings such as "24" from TemGalleryAdapter, parsed back to an int for
                // the table.
                mAcTable.setTem(Integer.parseInt(String.valueOf(parent.getAdapter().getItem(position))));

                if (view != null) {
                    TextView temText = ((TextView) view.findViewById(R.id.tem_value));
                    temText.setTextColor(getResources().getColor(R.color.b_green));
                    if (cacheView != null) {
                        cacheView.setTextColor(Color.WHITE);
                    }
                    cacheView = temText;
                    // Only a selection with a view schedules a send; the stored temperature is
                    // updated even without one.
                    scheduleTemSend();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mWindSpeedGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            TextView cacheView;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long arg3) {
                if (view != null) {
                    TextView temText = ((TextView) view.findViewById(R.id.tem_value));
                    temText.setTextColor(getResources().getColor(R.color.b_green));
                    if (cacheView != null) {
                        cacheView.setTextColor(Color.WHITE);
                    }
                    cacheView = temText;

                    mPressKeyNum = WIN_SPEED;
                    // The position indexes mWindSpeedList, which is the list this gallery's
                    // adapter holds.
                    mAcTable.setWindSpeed(mWindSpeedList.get(position).typeVale);

                    scheduleWindSpeedSend();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        mTemAddButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {

                // The difference between max and min temperature is the last position. With min 16
                // and max 30 there are 15 items at positions 0..14, and adding is allowed only
                // while the position is below 14. Without a product the button does nothing.
                if (mBLIrdaConProduct != null
                        && mBLIrdaConProduct.max_temperature - mBLIrdaConProduct.min_temperature > mTemGallery
                        .getSelectedItemPosition()) {
                    // Changing the selection fires the temperature listener, which picks TEM_ADD
                    // and schedules the delayed send.
                    mTemGallery.setSelection(mTemGallery.getSelectedItemPosition() + 1);
                }

            }
        });

        mTemReduceButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {

                // Stops at position 0, the minimum temperature; the listener then picks TEM_RED.
                if (mTemGallery.getSelectedItemPosition() > 0) {
                    mTemGallery.setSelection(mTemGallery.getSelectedItemPosition() - 1);
                }
            }
        });

        mCloseButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                mPressKeyNum = SWITCH;

                // A product that lists only one status value always sends the switch key with
                // status 1. Otherwise the stored status flips between 0 and 1 on each press. With
                // no product (its code file is missing) sendCode shows the missing-code toast.
                if (mBLIrdaConProduct != null && mBLIrdaConProduct.status_count == 1) {
                    mAcTable.setSwitchStatus(1);
                } else {
                    if (mAcTable.getSwitchStatus() == 0) {
                        mAcTable.setSwitchStatus(1);
                    } else {
                        mAcTable.setSwitchStatus(0);
                    }
                }

                // Sent immediately, unlike gallery changes, which wait one second.
                sendCode();
            }
        });

        mNoCloseButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {

                // Close is the only button in this layout that sends status 0.
                mAcTable.setSwitchStatus(0);
                // In the layout without temperature, the key numbers are SWITCH,
                // TEM_ADD, TEM_RED, MODE and WIN_SPEED. The close button sends status 0 and every
                // other button sends status 1.
                mPressKeyNum = SWITCH;
                sendCode();
            }
        });

        mNoTemAddButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Each of these buttons sends status 1 along with its own key number.
                mAcTable.setSwitchStatus(1);
                mPressKeyNum = TEM_ADD;
                sendCode();
            }
        });

        mNoTemReduceButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {

                mAcTable.setSwitchStatus(1);
                mPressKeyNum = TEM_RED;
                sendCode();
            }
        });

        mNoModeButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                mAcTable.setSwitchStatus(1);
                mPressKeyNum = MODE;
                sendCode();
            }
        });

        mNoWindSpeedButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                mAcTable.setSwitchStatus(1);
                mPressKeyNum = WIN_SPEED;
                sendCode();
            }
        });

    }

    /** 延时发送模式码 */
    Handler mModeHandler = new Handler();
    /**
     * Mode, temperature and wind speed each have their own handler and runnable. A pending send
     * for one gallery is not cancelled by a selection in another, so two sends can follow each
     * other. A send that falls due after the fragment has left its activity is dropped.
     */
    Runnable mModeRunnerTask = new Runnable() {
        @Override
        public void run() {
            // The fragment may have been detached during the one-second delay; sendCode needs the
            // activity for the toast, the UDP parser and the dialog.
            if (getActivity() != null) {
                sendCode();
            }
        }
    };

    /** 模式选择停留一秒后发码 */
    private void scheduleModeSend() {
        // In the first second after loading, selections (including those set by initHasTemView)
        // change mAcTable but send nothing.
        if (!mFirstLoading) {
            // Cancelling the pending send restarts the one-second wait, so scrolling through
            // several modes sends only the one it stops on.
            mModeHandler.removeCallbacks(mModeRunnerTask);
            mModeHandler.postDelayed(mModeRunnerTask, 1000);
        }
    }

    /** 延时发送温度码 */
    Handler mTemHandler = new Handler();
    Runnable mTemRunnerTask = new Runnable() {
        @Override
        public void run() {
            if (getActivity() != null) {
                sendCode();
            }
        }
    };

    /** 温度选择停留一秒后发码 */
    private void scheduleTemSend() {
        if (!mFirstLoading) {
            // Same debounce as modes: only the temperature held for one second is sent.
            mTemHandler.removeCallbacks(mTemRunnerTask);
            mTemHandler.postDelayed(mTemRunnerTask, 1000);
        }
    }

    /** 延时发送风速码 */
    Handler mWindSpeedHandler = new Handler();
    Runnable mWindSpeedTask = new Runnable() {
        @Override
        public void run() {
            if (getActivity() != null) {
                sendCode();
            }
        }
    };

    /** 风速选择停留一秒后发码 */
    private void scheduleWindSpeedSend() {
        if (!mFirstLoading) {
            // Same debounce for wind speed, on its own handler, so it does not cancel pending mode
            // or temperature sends.
            mWindSpeedHandler.removeCallbacks(mWindSpeedTask);
            mWindSpeedHandler.postDelayed(mWindSpeedTask, 1000);
        }
    }

    /** 发射码 */
    public void sendCode() {

        // The code file path is Settings.CON_CODE, a separator, then the table's code name;
        // initData builds the same path.
        String codePath = new StringBuilder(Settings.CON_CODE).append(File.separator).append(mAcTable.getCodeName())
                .toString();

        if (FileUtils.checkFileExist(codePath)) {
            /*************************************************************************
             * 发射红外
             */

            BLIrdaConState blIrdaConState = new BLIrdaConState();

            // The library receives the whole current state plus the pressed key, so every send
            // carries temperature, mode and wind speed even for a switch press.
            blIrdaConState.status = mAcTable.getSwitchStatus();
            blIrdaConState.temperature = mAcTable.getTem();
            // 当前时间
            blIrdaConState.hour = CommonUnit.getPhoneHour();
            // Hour and minute come from the phone clock at the moment of sending.
            blIrdaConState.minute = CommonUnit.getPhoneMin();

            blIrdaConState.mode = mAcTable.getMode();
            blIrdaConState.wind_speed = mAcTable.getWindSpeed();

            BLIrdaConLib mBLIrdaConLib = new BLIrdaConLib();

            // The key number comes from whichever listener or button ran last before this call.
            byte[] data = mBLIrdaConLib.irda_low_data_output(codePath, mPressKeyNum, 38, blIrdaConState);

            UDPAccesser udpAccesser = new UDPAccesser(getActivity());
            // The full byte array from the library goes to UDPAccesser.parseData, and the string
            // it returns is what sendRemoteCode transmits.
            String code = udpAccesser.parseData(data, data.length);
            // The dialog created in start is the one dismissed in end, so start must run before
            // end for each send.
            mRemoteUnit.sendRemoteCode(code, new RemoteUnit.Result_Back() {
                MyProgressDialog myProgressDialog;

                @Override
                public void start() {
                    myProgressDialog = MyProgressDialog.createDialog(getActivity());
                    myProgressDialog.show();
                }

                @Override
                public void end() {
                    // After the dialog closes, createOrUpdate saves the row, inserting or updating
                    // it. A SQLException is only printed, so the screen goes on with the unsaved
                    // state.
                    myProgressDialog.dismiss();
                    try {
                        AcTableDao dao = new AcTableDao(getHelper());
                        dao.createOrUpdate(mAcTable);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                    // Only the gallery layout is resynced to the saved state, which also switches
                    // the controls between their on and off behavior after a switch press.
                    if (!mIsNoTemMode) {
                        // 获取当前值
                        initHasTemView();
                    }
                }
            });

        } else {
            // Reached when the code name does not resolve to an existing file; nothing is
            // transmitted or saved.
            Toast.makeText(getActivity(), R.string.err_no_code, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 查询是否有空调信息表
     */
    private void queryAcInfo() {
        // The row is keyed by the control device's MAC and the IR device id. A SQLException is
        // printed and handled like a missing row.
        try {
            AcTableDao dao = new AcTableDao(getHelper());
            mAcTable = dao.queryAcInfo(mDevice.getDeviceMac(), mIRDevice.getDeviceId());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Without a stored row there is no code file either: an empty table names none, so
        // initData and sendCode show the missing-code toast.
        if (mAcTable == null) {
            mAcTable = new AcTable();
        }
    }

    /** 空调模式列表 */
    class ModeGalleryAdapter extends BaseAdapter {

        /**
         * Holds mModeList itself, so the gallery shows the entries initData filled in.
         */
        List<TypeValue> mModeList;

        public ModeGalleryAdapter(List<TypeValue> modeList) {
            mModeList = modeList;
        }

        @Override
        public int getCount() {
            return mModeList.size();
        }

        @Override
        public TypeValue getItem(int position) {
            return mModeList.get(position);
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
                // Inflated with a null parent. Recycled views keep their ViewHolder in the tag, so
                // findViewById runs once per created view.
                convertView = getActivity().getLayoutInflater().inflate(R.layout.ac_mode_item_layout, null);
                viewHolder.itemImage = (ImageView) convertView.findViewById(R.id.mode_image);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The normal image for each entry; the mode listener swaps the selected one.
            viewHolder.itemImage.setImageResource(mModeList.get(position).resId);
            viewHolder.itemImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

            return convertView;
        }

        class ViewHolder {
            ImageView itemImage;
        }
    }

    /** 资源ID与对应的类型值 */
    class TypeValue {
        /**
         * A drawable id for mode entries and a string id for wind-speed entries.
         */
        public int resId;
        /**
         * The value passed to the library as mode or wind_speed and compared with the stored row.
         */
        public int typeVale;
    }

    /** 空调风速列表 */
    class WindSpeendAdapter extends BaseAdapter {

        List<TypeValue> mWindSpeeds;

        /**
         * This also holds mWindSpeedList itself, not a copy of it.
         */
        public WindSpeendAdapter(List<TypeValue> windSpeedList) {
            mWindSpeeds = windSpeedList;
        }

        @Override
        public int getCount() {
            return mWindSpeeds.size();
        }

        @Override
        public Object getItem(int position) {
            return mWindSpeeds.get(position);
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
                convertView = getActivity().getLayoutInflater().inflate(R.layout.ac_tem_item_layout, null);
                viewHolder.text = (TextView) convertView.findViewById(R.id.tem_value);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // resId here is a string resource id, so setText(int) shows the localized wind-speed
            // text.
            viewHolder.text.setText(mWindSpeeds.get(position).resId);

            return convertView;
        }

        class ViewHolder {
            TextView text;
        }
    }

    /**
     * 初始化数据
     */
    @SuppressWarnings("deprecation")
    private void initData() {

        // Depends on mAcTable already being loaded by queryAcInfo, since the code name comes from
        // it.
        String mCodePath = new StringBuilder(Settings.CON_CODE).append(File.separator).append(mAcTable.getCodeName())
                .toString();

        if (FileUtils.checkFileExist(mCodePath)) {

            /*************************************************************************
             * 获取全部红外配置信息
             */
            BLIrdaConLib blIrdaConLib = new BLIrdaConLib();
            // The product description supplies the counts and value arrays for status, mode and
            // wind speed, plus the temperature range used below.
            mBLIrdaConProduct = blIrdaConLib.irda_con_get_info(mCodePath);

            // 设置名字
            try {

                // The part after the last underscore is shown; "ab_12" gives "12", and a name with
                // no underscore is shown whole. Any exception is swallowed and leaves the labels
                // unchanged.
                mAcNumText.setText(getString(R.string.ac_num,
                        mBLIrdaConProduct.name.substring(mBLIrdaConProduct.name.lastIndexOf("_") + 1)));

                mNoAcNumText.setText(getString(R.string.ac_num,
                        mBLIrdaConProduct.name.substring(mBLIrdaConProduct.name.lastIndexOf("_") + 1)));
            } catch (Exception e) {
            }

            // The button-only layout is chosen only when mode, status, wind-direction and
            // wind-speed counts are all zero; any nonzero count selects the gallery layout.
            if (mBLIrdaConProduct.mode_count == 0 && mBLIrdaConProduct.status_count == 0
                    && mBLIrdaConProduct.windirect_count == 0 && mBLIrdaConProduct.windspeed_count == 0) {

                mIsNoTemMode = true;

                mNoTemlayout.setVisibility(View.VISIBLE);
                mTemlayout.setVisibility(View.GONE);
            } else {

                mIsNoTemMode = false;

                mNoTemlayout.setVisibility(View.GONE);
                mTemlayout.setVisibility(View.VISIBLE);

                ArrayList<Integer> statusList = new ArrayList<Integer>();
                for (int i = 0; i < mBLIrdaConProduct.status_count; i++) {
                    switch (mBLIrdaConProduct.status[i]) {
                    case 0:
                        statusList.add(0);
                        break;
                    case 1:
                        statusList.add(1);
                        break;
                    default:
                        break;
                    }
                }

                // 设置空调模式

                mModeList.clear();
                // One entry is added for each product mode, so list index i corresponds to
                // mode[i]. Values 0 to 4 get their drawable and the same typeVale.
                for (int i = 0; i < mBLIrdaConProduct.mode_count; i++) {
                    TypeValue typeValue = new TypeValue();
                    switch (mBLIrdaConProduct.mode[i]) {
                    case 0:
                        typeValue.resId = (R.drawable.mode_auto_unsel);
                        typeValue.typeVale = 0;
                        break;
                    case 1:
                        typeValue.resId = (R.drawable.mode_code_unsel);
                        typeValue.typeVale = 1;
                        break;
                    case 2:
                        typeValue.resId = (R.drawable.mode_arefaction_unsel);
                        typeValue.typeVale = 2;
                        break;
                    case 3:
                        typeValue.resId = (R.drawable.mode_aeration_unsel);
                        typeValue.typeVale = 3;
                        break;
                    case 4:
                        typeValue.resId = (R.drawable.mode_heat_unsel);
                        typeValue.typeVale = 4;
                        break;
                    default:
                        break;
                    }

                    mModeList.add(typeValue);
                }

                // 空调的话 设置风速
                mWindSpeedList.clear();
                // Built like the mode list: one entry for each windspeed value, with values 0 to 3
                // mapped to their text and the same typeVale.
                for (int i = 0; i < mBLIrdaConProduct.windspeed_count; i++) {
                    TypeValue typeValue = new TypeValue();

                    switch (mBLIrdaConProduct.windspeed[i]) {
                    case 0:
                        typeValue.resId = (R.string.wind_auto);
                        typeValue.typeVale = 0;
                        break;
                    case 1:
                        typeValue.resId = (R.string.wind_low);
                        typeValue.typeVale = 1;
                        break;
                    case 2:
                        typeValue.resId = (R.string.wind_mid);
                        typeValue.typeVale = 2;
                        break;
                    case 3:
                        typeValue.resId = (R.string.wind_high);
                        typeValue.typeVale = 3;
                        break;
                    default:
                        break;
                    }
                    mWindSpeedList.add(typeValue);
                }

                // The temperature adapter spans min to max inclusive, which is why positions are
                // offsets from min_temperature.
                mModeGallery.setAdapter(new ModeGalleryAdapter(mModeList));
                mTemGallery.setAdapter(new TemGalleryAdapter(mBLIrdaConProduct.max_temperature,
                        mBLIrdaConProduct.min_temperature));
                mWindSpeedGallery.setAdapter(new WindSpeendAdapter(mWindSpeedList));

                // Moves the galleries to the stored state. These selections fall inside the
                // one-second window, so they send nothing.
                initHasTemView();
            }
        } else {

            // Without the code file, no product or adapters are set and both layouts keep their
            // inflated visibility.
            Toast.makeText(getActivity(), R.string.err_no_code, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 设置有温度的界面
     */
    private void initHasTemView() {
        if (mAcTable != null) {
            // The position is the stored temperature minus the minimum. With a stored 26 and a
            // minimum of 16, position 10 is selected.
            mTemGallery.setSelection(mAcTable.getTem() - mBLIrdaConProduct.min_temperature);

            // The first entry whose value matches the stored mode is selected; with no match the
            // selection stays where it was.
            for (int i = 0; i < mModeList.size(); i++) {
                if (mModeList.get(i).typeVale == mAcTable.getMode()) {
                    mModeGallery.setSelection(i);
                    break;
                }
            }

            for (int i = 0; i < mWindSpeedList.size(); i++) {
                if (mWindSpeedList.get(i).typeVale == mAcTable.getWindSpeed()) {
                    mWindSpeedGallery.setSelection(i);
                    break;
                }
            }

            // When off, the galleries' touch listeners return true and consume touches, so they
            // cannot be scrolled, and the plus and minus buttons stop taking clicks. The close
            // button stays active to switch the unit back on.
            if (mAcTable.getSwitchStatus() == 0) {

                mTemText.setText(R.string.close_ac);
                mTemText.setTextColor(Color.GRAY);

                mTemUnitText.setVisibility(View.INVISIBLE);

                mTemGallery.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        return true;
                    }
                });

                mModeGallery.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        return true;
                    }
                });

                mWindSpeedGallery.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        return true;
                    }
                });

                mTemAddButton.setClickable(false);
                mTemReduceButton.setClickable(false);
            } else {
                mTemText.setTextColor(getResources().getColor(R.color.blue));
                mTemText.setText(String.valueOf(mAcTable.getTem()));
                mTemUnitText.setVisibility(View.VISIBLE);

                // Returning false passes touches back to the galleries, so scrolling works again
                // once the unit is on.
                mTemGallery.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        return false;
                    }
                });

                mModeGallery.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        return false;
                    }
                });

                mWindSpeedGallery.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        return false;
                    }
                });

                mTemAddButton.setClickable(true);
                mTemReduceButton.setClickable(true);
            }

        }
    }

    /** 温度列表 */
    class TemGalleryAdapter extends BaseAdapter {

        /**
         * Temperatures as strings from min to max inclusive. A range of 16 to 30 gives 15 entries,
         * "16" to "30", and a max below min gives an empty list.
         */
        private List<String> mTemValues = new ArrayList<String>();

        public TemGalleryAdapter(int maxTem, int minTem) {
            for (int i = minTem; i <= maxTem; i++) {
                mTemValues.add(i + "");
            }
        }

        @Override
        public int getCount() {
            return mTemValues.size();
        }

        @Override
        public String getItem(int position) {
            return mTemValues.get(position);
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
                convertView = getActivity().getLayoutInflater().inflate(R.layout.ac_tem_item_layout, null);
                viewHolder.text = (TextView) convertView.findViewById(R.id.tem_value);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The same item layout as the wind-speed adapter, so the temperature and wind
            // listeners both find the text by R.id.tem_value.
            viewHolder.text.setText(mTemValues.get(position));

            return convertView;
        }

        class ViewHolder {
            TextView text;
        }
    }
}
