/*
 * Builds the air conditioner page from the ButtonTable rows of one IR remote, and sends or learns
 * their codes through RemoteUnit. setContentView takes the blaster from the application and the
 * remote from the INTENT_DEVICE argument, wires the listeners, then calls queryButtons.
 * queryButtons refills mListButton and mButtonMap and repaints the head and close buttons. Every
 * tap resolves to an INDEX through press, which either sends the stored code file or starts study.
 * A learned close code is saved at once; any other code comes back through onActivityResult, which
 * queries again. mInStudy is toggled by the host and makes press learn even a learned button.
 */
package com.norvidor.remotecontrol.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvidor.remotecontrol.R;
import com.norvidor.remotecontrol.activity.AcStudyActivity;
import com.norvidor.remotecontrol.adapter.ACAdapter;
import com.norvidor.remotecontrol.common.FileUtils;
import com.norvidor.remotecontrol.common.Settings;
import com.norvidor.remotecontrol.communication.RemoteUnit;
import com.norvidor.remotecontrol.db.dao.ButtonTableDao;
import com.norvidor.remotecontrol.db.data.ButtonTable;
import com.norvidor.remotecontrol.db.data.IRDevice;
import com.norvidor.remotecontrol.db.data.ManageDevice;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Learned air conditioner page: the close button (INDEX Integer.MAX_VALUE), the four head
 * buttons (INDEX 0 to 3) and the list of learned settings (INDEX 4 and up), labelled as ACAdapter
 * labels them. A tap sends; an unlearned button, or any button in study state, is learned, and
 * the learned code goes through AcStudyActivity for its mode and temperature.
 */
public class ACFragment extends BaseFragment {

    /** Head button id, its label id, INDEX, label, picture while unlearned, picture once learned. */
    private static final int[][] HEAD = {
            {R.id.btn_refrigeration, R.id.text_refrigeration, 0, R.string.cool,
                    R.drawable.ac_refrigeration_unstudy_selector, R.drawable.ac_refrigeration_study_selector},
            {R.id.btn_refrigeration_two, R.id.text_refrigeration_two, 1, R.string.cool,
                    R.drawable.ac_refrigeration_unstudy_selector, R.drawable.ac_refrigeration_study_selector},
            {R.id.btn_heating, R.id.text_heating, 2, R.string.heat,
                    R.drawable.ac_heating_unstudy_selector, R.drawable.ac_heating_study_selector},
            {R.id.btn_automatic, R.id.text_automatic, 3, R.string.automatic,
                    R.drawable.ac_automatic_unstudy_selector, R.drawable.ac_automatic_study_selector}};

    /**
     * Integer.MAX_VALUE keeps the close INDEX clear of the head values (0 to 3) and of the list,
     * which grows one INDEX per added setting. It also ends the close button's code file name.
     */
    private static final int          CLOSE_INDEX  = Integer.MAX_VALUE;

    /**
     * The blaster being controlled. Its MAC filters both queries and names the folder that holds
     * the code files.
     */
    private ManageDevice              mDevice;

    /**
     * Its deviceId is the parentID used to filter the buttons, and its name is the page title.
     */
    private IRDevice                  mIrDevice;

    private RemoteUnit                mRemoteUnit;

    private ProgressBar               mSendCodeProgress;

    private Button                    mCloseButton;

    private View                      mHeadView;

    /** Buttons of the list, INDEX 4 and up. */
    private List<ButtonTable>         mListButton  = new ArrayList<ButtonTable>();

    /** Every learned button by INDEX. */
    private Map<Integer, ButtonTable> mButtonMap   = new HashMap<Integer, ButtonTable>();

    /**
     * Used here only for getButtonLabel when a list row is drawn.
     */
    private ACAdapter                 mLabels;

    private AcListAdapter             mAdapter     = new AcListAdapter();

    /**
     * Set and cleared by the study hooks below. While true, press learns instead of sending.
     */
    private boolean                   mInStudy     = false;

    @Override
    public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.control_ac_layout, container, false);
        mDevice = mApplication.getmControlDevice();
        // The arguments must carry an IRDevice under INTENT_DEVICE; without it the title line
        // below fails on null.
        mIrDevice = (IRDevice) getArguments().getSerializable("INTENT_DEVICE");
        mRemoteUnit = new RemoteUnit(getActivity(), mDevice);
        mLabels = new ACAdapter(getActivity(), mListButton);
        mSendCodeProgress = (ProgressBar) view.findViewById(R.id.progress_dialg);
        ((TextView) view.findViewById(R.id.ir_title)).setText(mIrDevice.getNAME());
        mCloseButton = (Button) view.findViewById(R.id.btn_open);
        // The head is inflated without a parent. It is added as a non-selectable header, which
        // shifts every list position by one.
        mHeadView = inflater.inflate(R.layout.ac_head_layout, null);
        ListView listView = (ListView) view.findViewById(R.id.ac_list);
        // The header goes in before setAdapter, because older ListView versions reject
        // addHeaderView after an adapter is set.
        listView.addHeaderView(mHeadView, null, false);
        listView.setAdapter(mAdapter);
        setListener(view, listView);
        // This call must come after mHeadView and mCloseButton are set, since queryButtons paints
        // both.
        queryButtons();
        return view;
    }

    private void setListener(View view, final ListView listView) {
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                press(CLOSE_INDEX);
            }
        });
        // Each listener captures its own row, so a tap on a head button presses that row's INDEX
        // (row[2]).
        for (final int[] row : HEAD) {
            mHeadView.findViewById(row[0]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    press(row[2]);
                }
            });
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The header takes position 0, so position 1 maps to mListButton index 0.
                press(mListButton.get(position - listView.getHeaderViewsCount()).getINDEX());
            }
        });
        // A new setting of the list is learned under the next free INDEX, 4 for the first one.
        view.findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new INDEX is one past the highest INDEX in the list, and never below 4. For
                // example, INDEX 4, 5 and 7 give 8; an empty list gives 4.
                int index = 4;
                for (ButtonTable button : mListButton) {
                    index = Math.max(index, button.getINDEX() + 1);
                }
                study(index, null);
            }
        });
    }

    private void queryButtons() {
        // Both collections are cleared first, so rows deleted since the last query do not linger.
        mButtonMap.clear();
        mListButton.clear();
        try {
            ButtonTableDao dao = new ButtonTableDao(getHelper());
            mListButton.addAll(dao.queryACListButton(mDevice.getDeviceMac(), mIrDevice.getDeviceId()));
            for (ButtonTable button : dao.queryACCloseButton(mDevice.getDeviceMac(), mIrDevice.getDeviceId())) {
                mButtonMap.put(button.getINDEX(), button);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // List rows go in after the close query's rows, so if both share an INDEX, the list row
        // wins.
        for (ButtonTable button : mListButton) {
            mButtonMap.put(button.getINDEX(), button);
        }
        for (int[] row : HEAD) {
            ButtonTable button = mButtonMap.get(row[2]);
            // A learned head button shows its mode string followed by its KEY_NAM; an unlearned
            // one shows the bare string.
            boolean learned = isLearned(button);
            mHeadView.findViewById(row[0]).setBackgroundResource(learned ? row[5] : row[4]);
            ((TextView) mHeadView.findViewById(row[1])).setText(getString(row[3]) + (learned ? button.getKEY_NAM() : ""));
        }
        mCloseButton.setBackgroundResource(isLearned(mButtonMap.get(CLOSE_INDEX)) ? R.drawable.c_off_study_selector
                : R.drawable.c_off_unstudy_selector);
        // The list adapter reads mListButton directly, so it only needs a notify after the refill.
        mAdapter.notifyDataSetChanged();
    }

    private boolean isLearned(ButtonTable button) {
        // A button counts as learned only if its CODE is non-null and non-empty. A row with a null
        // or "" CODE is learned again on the next tap.
        return (button != null) && (button.getCODE() != null) && (button.getCODE().length() > 0);
    }

    private void press(int index) {
        // The button is null for an INDEX with no row. study then receives null, and the row is
        // created when the code is saved.
        ButtonTable button = mButtonMap.get(index);
        if (isLearned(button) && !mInStudy) {
            // The code is read from IR_DATA_PATH/MAC/CODE, the same path saveCloseCode writes.
            String code = FileUtils.getCodeByFilePath(Settings.IR_DATA_PATH + File.separator + mDevice.getDeviceMac()
                    + File.separator + button.getCODE());
            // The progress bar is shown from the start callback until the end callback.
            mRemoteUnit.sendRemoteCode(code, new RemoteUnit.Result_Back() {
                @Override
                public void start() {
                    mSendCodeProgress.setVisibility(View.VISIBLE);
                }

                @Override
                public void end() {
                    mSendCodeProgress.setVisibility(View.GONE);
                }
            });
        }
        else {
            study(index, button);
        }
    }

    /**
     * Learns a code. The close button's code is saved here; every other code goes to
     * AcStudyActivity, which saves it with the chosen mode and temperature.
     */
    private void study(final int index, final ButtonTable button) {
        mRemoteUnit.enterStudyState("00", new RemoteUnit.StudyResult() {
            @Override
            public void studySendSuccess(String code) {
                // The close button takes no mode or temperature, so its code is saved here without
                // AcStudyActivity.
                if (index == CLOSE_INDEX) {
                    saveCloseCode(button, code);
                }
                else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), AcStudyActivity.class);
                    intent.putExtra("INTENT_DEVICE", mIrDevice);
                    // button may be null for a new setting. AcStudyActivity gets the target INDEX
                    // through INTENT_POSITION.
                    intent.putExtra("INTENT_BUTTON", button);
                    intent.putExtra("INTENT_POSITION", index);
                    intent.putExtra("INTENT_CODE", code);
                    // Request code 100 is not checked on return; onActivityResult queries again
                    // for any result.
                    startActivityForResult(intent, 100);
                }
            }
        });
    }

    private void saveCloseCode(ButtonTable button, String code) {
        // A null button means the close code is learned for the first time. The new row is keyed
        // by MAC, deviceId and CLOSE_INDEX.
        if (button == null) {
            button = new ButtonTable();
            button.setMac(mDevice.getDeviceMac());
            button.setParentID(mIrDevice.getDeviceId());
            button.setINDEX(CLOSE_INDEX);
        }
        // For deviceId 2 the file name is key_2_2147483647. Learning again overwrites the same
        // file.
        button.setCODE("key_" + mIrDevice.getDeviceId() + "_" + CLOSE_INDEX);
        button.setKEY_NAM(getString(R.string.close));
        // The bytes are written under the MAC folder with CODE as the file name, which is where
        // press reads them back.
        FileUtils.saveBytesToFile(FileUtils.stringToByte(code), Settings.IR_DATA_PATH + File.separator + mDevice.getDeviceMac(), button.getCODE());
        try {
            ButtonTableDao dao = new ButtonTableDao(getHelper());
            // createOrUpdate inserts the new row, or updates the existing one by its id.
            dao.createOrUpdate(button);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // The query runs again so the close button is repainted as learned.
        queryButtons();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This runs for every result, including a cancelled study, so the page always matches the
        // database.
        queryButtons();
    }

    @Override
    public void intoStudyState() {
        super.intoStudyState();
        // The flag is set after super, so press sees the study state from the next tap on.
        mInStudy = true;
    }

    @Override
    public void exitStudyState() {
        super.exitStudyState();
        mInStudy = false;
    }

    /**
     * Rows of the list: the mode's picture and the label that ACAdapter gives.
     */
    class AcListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The count leaves out the header, which ListView adds on its own.
            return mListButton.size();
        }

        @Override
        public Object getItem(int position) {
            return mListButton.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids change whenever the list is refilled.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are inflated without a parent, and recycled rows are reused as they are.
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.ac_item_layout, null);
            }
            ButtonTable button = mListButton.get(position);
            int resId;
            // The mode picks the picture, and any mode not listed shows the automatic picture.
            switch (button.getMode()) {
                case AcStudyActivity.AcType.HEAT:
                    resId = R.drawable.ac_heating_sel;
                    break;
                case AcStudyActivity.AcType.COOL:
                    resId = R.drawable.ac_refrigeration_sel;
                    break;
                case AcStudyActivity.AcType.AF:
                    resId = R.drawable.ac_arefaction_sel;
                    break;
                case AcStudyActivity.AcType.AIR:
                    resId = R.drawable.ac_aeration_sel;
                    break;
                default:
                    resId = R.drawable.ac_automatic_sel;
                    break;
            }
            ((ImageView) convertView.findViewById(R.id.mode_image)).setBackgroundResource(resId);
            ((TextView) convertView.findViewById(R.id.title)).setText(mLabels.getButtonLabel(button));
            return convertView;
        }
    }
}
