/*
 * Screen for saving a learned IR code as an air-conditioner button. It reads the device, an
 * optional existing button, a position and the code string from intent extras. The user picks a
 * mode from five buttons and a temperature from a gallery. Saving writes the code bytes to a file
 * under the IR data path, stores the button row with createOrUpdate, returns the button in the
 * result intent and closes with an animation.
 */
package com.norvidor.remotecontrol.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.norvidor.remotecontrol.R;
import com.norvidor.remotecontrol.adapter.AcTemAdapter;
import com.norvidor.remotecontrol.common.FileUtils;
import com.norvidor.remotecontrol.common.Settings;
import com.norvidor.remotecontrol.db.dao.ButtonTableDao;
import com.norvidor.remotecontrol.db.data.ButtonTable;
import com.norvidor.remotecontrol.db.data.IRDevice;
import com.norvidor.remotecontrol.view.CustomGallery;
import com.norvidor.remotecontrol.view.OnSingleClickListener;

import java.io.File;
import java.sql.SQLException;

public class AcStudyActivity extends TitleActivity {
    
    private CustomGallery mCustomGallery;
    
    private Button mHeatButton;   // 制热
    private Button mCoolButton;   // 制冷
    private Button mArefactionButton; // 除湿
    private Button mSupplyAirButton; // 送风
    private Button mAutomaticButton;  // 自动
    
    private Button mSaveButton;
    
    private int mIndex;
    private ButtonTable mIrButton;
    private IRDevice mIrDevice;
    private String mCode;
    
    /**
     * Mode value saved on the button; it is updated from the clicked mode button's tag.
     */
    private int mMode = AcType.HEAT;
    
    private Button mLastButton;
    private AcTemAdapter mAcTemAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_study_layout);
        
        setBackButtonVisble();
        mIrDevice = (IRDevice) getIntent().getSerializableExtra("INTENT_DEVICE");
        // A missing button extra leaves this null, which makes save build a new button; a missing
        // position defaults to 0.
        mIrButton = (ButtonTable) getIntent().getSerializableExtra("INTENT_BUTTON");
        mIndex = getIntent().getIntExtra("INTENT_POSITION", 0);
        mCode = getIntent().getStringExtra("INTENT_CODE");
        
        findView();
        setListener();
        
        mAcTemAdapter = new AcTemAdapter(this);
        mCustomGallery.setAdapter(mAcTemAdapter);
        // Starts the gallery on adapter position 11; whichever item is selected at save time
        // becomes the saved key name.
        mCustomGallery.setSelection(11);
        // Heat is treated as the initially selected mode, matching mMode's default, so the first
        // mode click moves the highlight off the heat button.
        mLastButton = mHeatButton;
    }
    
    private void findView() {
        mHeatButton = (Button) findViewById(R.id.heat);
        mCoolButton = (Button) findViewById(R.id.cool);
        mArefactionButton = (Button) findViewById(R.id.arefaction);
        mSupplyAirButton = (Button) findViewById(R.id.supply_air);
        mAutomaticButton = (Button) findViewById(R.id.automatic);
        
        mSaveButton = (Button) findViewById(R.id.btn_save);
        
        mCustomGallery = (CustomGallery) findViewById(R.id.gallery);
    }
    
    private void setListener() {
        mSaveButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                curstonKeyCode();
            }
        });
        
        mHeatButton.setOnClickListener(onSingleClickListener);
        mCoolButton.setOnClickListener(onSingleClickListener);
        mArefactionButton.setOnClickListener(onSingleClickListener);
        mSupplyAirButton.setOnClickListener(onSingleClickListener);
        mAutomaticButton.setOnClickListener(onSingleClickListener);
    }
    
    /**
     * One listener shared by the five mode buttons; as a field initializer it is already set when
     * setListener runs in onCreate.
     */
    private OnSingleClickListener onSingleClickListener = new OnSingleClickListener() {
        
        @Override
        public void doOnClick(View view) {
            mLastButton.setBackgroundResource(R.drawable.ac_mode_unsel);
            view.setBackgroundResource(R.drawable.ac_mode_sel);
            
            mLastButton.setTextColor(Color.WHITE);
            
            Button b = (Button) view;
            b.setTextColor(getResources().getColorStateList(R.color.custom_study_sel));
            
            // Each mode button's tag must hold a numeric string; a missing or non-numeric tag
            // makes parseInt throw.
            mMode = Integer.parseInt((String) view.getTag());
            mLastButton = b;
        }
    };
    
    private void curstonKeyCode() {
        // Without a passed-in button, a new one is built for the current control device, which
        // must be set; for device id 7 at index 3 the CODE becomes "key_7_3".
        if (mIrButton == null) {
            mIrButton = new ButtonTable();
            mIrButton.setMac(mApplication.getmControlDevice().getDeviceMac());
            mIrButton.setINDEX(mIndex);
            mIrButton.setParentID(mIrDevice.getDeviceId());
            mIrButton.setCODE("key_" + mIrDevice.getDeviceId() + "_" + mIndex);
        }
        
        mIrButton.setMode(mMode);
        mIrButton.setKEY_NAM(getString(R.string.forma_tem, mAcTemAdapter.getItem(mCustomGallery.getSelectedItemPosition())));
        
        // The code file is written before the database row, under a path built from the control
        // device's MAC, with the button CODE passed as the name.
        byte[] bytes = FileUtils.stringToByte(mCode);
        String fileName = Settings.IR_DATA_PATH + File.separator + mApplication.getmControlDevice().getDeviceMac();
        FileUtils.saveBytesToFile(bytes, fileName, mIrButton.getCODE());
        
        // A database error is logged and RESULT_CANCELED is returned. The IR file is already
        // written.
        int result = RESULT_OK;
        try {
            ButtonTableDao buttonTableDao = new ButtonTableDao(this.getHelper());
            buttonTableDao.createOrUpdate(mIrButton);
        } catch (SQLException e) {
            e.printStackTrace();
            result = RESULT_CANCELED;
        }
        
        // The button is returned under "INTENT_DEVICE" on both success and failure, so the caller
        // must check the result code.
        Intent intent = new Intent();
        intent.putExtra("INTENT_DEVICE", mIrButton);
        this.setResult(result, intent);
        
        finish();
        overridePendingTransition(0, R.anim.scale_down_in);
    }
    
    /**
     * Mode values 1 to 5, stored on the button when it is saved.
     */
    public class AcType {
        public static final int HEAT = 1;
        public static final int COOL = 2;
        public static final int AF = 3;
        public static final int AIR = 4;
        public static final int AUTO = 5;
    }

}
