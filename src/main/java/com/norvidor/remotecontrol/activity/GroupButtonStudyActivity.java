/*
 * Collects up to six codes in mCodes and their delays in mDelays, then writes them out in save.
 * Each entry button opens a choice between learning from the device through RemoteUnit and picking
 * a stored code in SelectIrButtonActivity. The picker is started with the entry number as its
 * request code, which onActivityResult uses to find the slot. The interval buttons only change
 * mDelays. save writes the learned prefix of entries to files and to the ButtonTable row, then
 * returns RESULT_OK.
 */
package com.norvidor.remotecontrol.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.norvidor.remotecontrol.R;
import com.norvidor.remotecontrol.common.FileUtils;
import com.norvidor.remotecontrol.common.Settings;
import com.norvidor.remotecontrol.communication.RemoteUnit;
import com.norvidor.remotecontrol.db.dao.ButtonTableDao;
import com.norvidor.remotecontrol.db.data.ButtonTable;
import com.norvidor.remotecontrol.db.data.IRDevice;
import com.norvidor.remotecontrol.view.MMAlert;
import com.norvidor.remotecontrol.view.OnSingleClickListener;

import java.io.File;
import java.sql.SQLException;

/**
 * Builds a group button: up to six codes, each learned from the device or picked from another
 * remote, with the delay before each. Saved as RemoteUnit.GroupButtonSendTask reads it: code files
 * named CODE_entry, the entries in customIndex and the delays in seconds in spaceTime.
 */
public class GroupButtonStudyActivity extends TitleActivity {

    /**
     * Each entry button maps one-to-one to a slot in mCodes.
     */
    private static final int[] BUTTON_IDS = { R.id.buttton_1, R.id.buttton_2, R.id.buttton_3,
            R.id.buttton_4, R.id.buttton_5, R.id.buttton_6 };
    /**
     * There are five intervals for six entries. The first entry has no interval button.
     */
    private static final int[] INTERVAL_IDS = { R.id.interval_time_1, R.id.interval_time_2,
            R.id.interval_time_3, R.id.interval_time_4, R.id.interval_time_5 };
    /**
     * These are the delay choices in seconds, stored as the text shown.
     */
    private static final String[] TIMES = { "0.5", "1", "2", "3", "5" };

    private IRDevice mIrDevice;
    private ButtonTable mButton;
    private int mIndex;
    private EditText mKeyName;
    /**
     * This array has the same length as BUTTON_IDS.
     */
    private Button[] mButtons = new Button[BUTTON_IDS.length];
    private Button[] mIntervals = new Button[INTERVAL_IDS.length];
    /** The code of each entry, null while unlearned. */
    private String[] mCodes = new String[BUTTON_IDS.length];
    /** The delay before each entry in seconds; interval k sets the one before entry k + 1. */
    private String[] mDelays = { "0", "1", "1", "1", "1", "1" };
    private RemoteUnit mRemoteUnit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_button_study_layout);
        setBackButtonVisble();
        setTitle(R.string.group_button_study);
        mIrDevice = (IRDevice) getIntent().getSerializableExtra("INTENT_DEVICE");
        mButton = (ButtonTable) getIntent().getSerializableExtra("INTENT_BUTTON");
        // This becomes the last part of the button's CODE in save.
        mIndex = getIntent().getIntExtra("INTENT_POSITION", 0);
        mRemoteUnit = new RemoteUnit(this, mApplication.getmControlDevice());

        mKeyName = (EditText) findViewById(R.id.key_name);
        mKeyName.setText(getIntent().getStringExtra("INTENT_NAME"));
        for (int i = 0; i < BUTTON_IDS.length; i++) {
            final int entry = i;
            mButtons[i] = (Button) findViewById(BUTTON_IDS[i]);
            mButtons[i].setOnClickListener(new OnSingleClickListener() {
                @Override
                public void doOnClick(View v) {
                    studyEntry(entry);
                }
            });
        }
        for (int i = 0; i < INTERVAL_IDS.length; i++) {
            // Interval i edits the delay of entry i + 1. For example, i = 0 sets mDelays[1].
            final int entry = i + 1;
            mIntervals[i] = (Button) findViewById(INTERVAL_IDS[i]);
            // Each interval button shows its delay, so it starts at "1".
            mIntervals[i].setText(mDelays[entry]);
            mIntervals[i].setOnClickListener(new OnSingleClickListener() {
                @Override
                public void doOnClick(View v) {
                    selectDelay(entry);
                }
            });
        }
        setSaveButtonOnclick(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                save();
            }
        });
    }

    /** Entries are filled in order: one whose previous entry has no code asks for that first. */
    private void studyEntry(final int entry) {
        if (entry > 0 && mCodes[entry - 1] == null) {
            Toast.makeText(this, R.string.err_study_last, Toast.LENGTH_SHORT).show();
            return;
        }
        MMAlert.showAlert(this, getString(R.string.study_button), getResources().getStringArray(R.array.study_type),
                null, new MMAlert.OnAlertSelectId() {
                    @Override
                    public void onClick(int postion) {
                        if (postion == 0) {
                            // Option 0 learns a code from the device. When the code arrives, it
                            // fills this entry.
                            mRemoteUnit.enterStudyState("00", new RemoteUnit.StudyResult() {
                                @Override
                                public void studySendSuccess(String code) {
                                    setCode(entry, code);
                                }
                            });
                        } else if (postion == 1) {
                            Intent intent = new Intent(GroupButtonStudyActivity.this, SelectIrButtonActivity.class);
                            // The entry number is the request code. That is how onActivityResult
                            // knows which slot the picked code fills.
                            startActivityForResult(intent, entry);
                        }
                    }
                }, null).show();
    }

    private void selectDelay(final int entry) {
        MMAlert.showAlert(this, getString(R.string.msg_select_time), TIMES, null, new MMAlert.OnAlertSelectId() {
            @Override
            public void onClick(int postion) {
                // Positions past the list are ignored and leave the delay as it is.
                if (postion < TIMES.length) {
                    mDelays[entry] = TIMES[postion];
                    // Interval buttons are indexed one below their entry.
                    mIntervals[entry - 1].setText(TIMES[postion]);
                }
            }
        }, null).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is checked against mCodes.length, so only entry requests from 0 to 5
        // are taken.
        if (resultCode == RESULT_OK && data != null && requestCode < mCodes.length) {
            setCode(requestCode, data.getStringExtra("INTENT_IR_CODDE"));
        }
    }

    private void setCode(int entry, String code) {
        mCodes[entry] = code;
        // A null code resets the button to the unlearned look.
        mButtons[entry].setBackgroundResource(code != null ? R.drawable.group_btn_sel : R.drawable.group_btn_unsel);
    }

    private void save() {
        int count = 0;
        // Only the leading run of learned entries is counted. If entries 0 to 2 are learned, count
        // is 3. A gap at entry 1 stops the count at 1.
        while (count < mCodes.length && mCodes[count] != null) {
            count++;
        }
        if (count == 0) {
            Toast.makeText(this, R.string.err_unstudy, Toast.LENGTH_SHORT).show();
            return;
        }
        // For device 5 and position 2 the CODE is "key_5_2", and entry files are "key_5_2_0",
        // "key_5_2_1" and so on.
        mButton.setCODE("key_" + mIrDevice.getDeviceId() + "_" + mIndex);
        mButton.setKEY_NAM(mKeyName.getText().toString());
        // The code files go in a folder named by the controlled device's MAC.
        String path = Settings.IR_DATA_PATH + File.separator + mApplication.getmControlDevice().getDeviceMac();
        StringBuilder entries = new StringBuilder();
        StringBuilder delays = new StringBuilder();
        for (int i = 0; i < count; i++) {
            FileUtils.saveBytesToFile(FileUtils.stringToByte(mCodes[i]), path, mButton.getCODE() + "_" + i);
            // With count 3 this builds customIndex "0,1,2" and spaceTime "0,d1,d2", where d1 and
            // d2 are mDelays[1] and mDelays[2].
            entries.append(i == 0 ? "" : ",").append(i);
            delays.append(i == 0 ? "" : ",").append(mDelays[i]);
        }
        mButton.setCustomIndex(entries.toString());
        mButton.setSpaceTime(delays.toString());
        try {
            // A SQLException is only logged. The screen still returns RESULT_OK.
            new ButtonTableDao(getHelper()).createOrUpdate(mButton);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        setResult(RESULT_OK);
        finish();
    }
}
