/*
 * Shows an infrared remote page for one IR device of the controlled device, and sends or learns
 * each button's code. setContentView tags every button view with its row from getButtons.
 * queryButtons then loads the ButtonTable rows for the device's MAC and IR device id into
 * mButtonMap, keyed by INDEX, and picks each button's picture. onClick looks up the tapped row's
 * INDEX: a stored code is read from its file and sent through RemoteUnit; otherwise RemoteUnit
 * learns a code, and saveCode writes the file and row and reloads the map.
 */
package com.norvidor.remotecontrol.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvidor.remotecontrol.R;
import com.norvidor.remotecontrol.common.FileUtils;
import com.norvidor.remotecontrol.common.Settings;
import com.norvidor.remotecontrol.communication.RemoteUnit;
import com.norvidor.remotecontrol.db.dao.ButtonTableDao;
import com.norvidor.remotecontrol.db.data.ButtonTable;
import com.norvidor.remotecontrol.db.data.IRDevice;
import com.norvidor.remotecontrol.db.data.ManageDevice;

import java.io.File;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * TV remote page: fixed buttons with the INDEX values that TVAdapter names (0 to 13), then the
 * digit keys. A tap sends the button's learned code; a button with no code, or any button in
 * study state, is learned from the device and saved as CustomFragment saves one. STBFragment and
 * SoundFragment are this page with their own layout and buttons.
 */
public class TVFragment extends BaseFragment implements View.OnClickListener {

    /** View id, INDEX, picture while unlearned, picture once learned. */
    private static final int[][] BUTTONS = {
            {R.id.btn_open, 0, R.drawable.t_open_unstudy_selector, R.drawable.t_open_study_selector},
            {R.id.btn_mute, 1, R.drawable.t_mute_unstudy_selector, R.drawable.t_mute_study_selector},
            {R.id.btn_up, 2, R.drawable.t_up_unstudy_selector, R.drawable.t_up_study_selector},
            {R.id.btn_down, 3, R.drawable.t_down_unstudy_selector, R.drawable.t_down_study_selector},
            {R.id.btn_left, 4, R.drawable.t_left_unstudy_selector, R.drawable.t_left_study_selector},
            {R.id.btn_right, 5, R.drawable.t_right_unstudy_selector, R.drawable.t_right_study_selector},
            {R.id.btn_ok, 6, R.drawable.t_ok_unstudy_selector, R.drawable.t_ok_study_selector},
            {R.id.btn_sub_up, 7, R.drawable.t_sub_up_unstudy_selector, R.drawable.t_sub_up_study_selector},
            {R.id.btn_sub_down, 8, R.drawable.t_sub_down_unstudy_selector, R.drawable.t_sub_down_study_selector},
            {R.id.btn_volume_up, 9, R.drawable.t_volume_up_unstduy_selector, R.drawable.t_volume_up_stduy_selector},
            {R.id.btn_volume_down, 10, R.drawable.t_volume_down_unstudy_selector, R.drawable.t_volume_down_study_selector},
            {R.id.btn_tv, 11, R.drawable.t_tv_unstudy_selector, R.drawable.t_tv_study_selector},
            {R.id.btn_menu, 12, R.drawable.t_menu_unstudy_selector, R.drawable.t_menu_study_selector},
            {R.id.btn_return, 13, R.drawable.t_return_unstudy_selector, R.drawable.t_return_study_selector},
            {R.id.btn_number_one, 14, R.drawable.key_one_nor, R.drawable.key_one_selector},
            {R.id.btn_number_two, 15, R.drawable.key_two_nor, R.drawable.key_two_selector},
            {R.id.btn_number_three, 16, R.drawable.key_three_nor, R.drawable.key_three_selector},
            {R.id.btn_number_four, 17, R.drawable.key_four_nor, R.drawable.key_four_selector},
            {R.id.btn_number_five, 18, R.drawable.key_five_nor, R.drawable.key_five_selector},
            {R.id.btn_number_six, 19, R.drawable.key_six_nor, R.drawable.key_six_selector},
            {R.id.btn_number_senven, 20, R.drawable.key_senven_nor, R.drawable.key_senven_selector},
            {R.id.btn_number_eight, 21, R.drawable.key_eight_nor, R.drawable.key_eight_selector},
            {R.id.btn_number_nine, 22, R.drawable.key_nine_nor, R.drawable.key_nine_selector},
            {R.id.btn_number_zero, 23, R.drawable.key_zero_nor, R.drawable.key_zero_selector}};

    /**
     * The controlled device from the application. Its MAC names the folder of code files and keys
     * the button query.
     */
    private ManageDevice              mDevice;

    /**
     * The IR device from the "INTENT_DEVICE" argument. Its id is the parent of every ButtonTable
     * row here and is part of each code file name.
     */
    private IRDevice                  mIrDevice;

    /**
     * Built once per view for the controlled device. It carries both code sends and study
     * requests.
     */
    private RemoteUnit                mRemoteUnit;

    /**
     * Visible between a send's start and end callbacks.
     */
    private ProgressBar               mSendCodeProgress;

    /**
     * The inflated page, kept so queryButtons can find the buttons again after every save.
     */
    private View                      mView;

    /** The learned buttons of this page by INDEX. */
    private Map<Integer, ButtonTable> mButtonMap = new HashMap<Integer, ButtonTable>();

    /**
     * While true, every tap learns, even on a learned button. Only intoStudyState and
     * exitStudyState change it.
     */
    private boolean                   mInStudy   = false;

    /**
     * Subclasses override this together with getButtons. Every view id in the rows must exist in
     * the returned layout.
     */
    protected int getLayoutId() {
        return R.layout.control_tv_layout;
    }

    /**
     * The rows of the page's buttons. A row with a fifth entry is a custom button: its label is the
     * name the user gives it when it is learned.
     */
    protected int[][] getButtons() {
        return BUTTONS;
    }

    @Override
    public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(getLayoutId(), container, false);
        // Must be read before the RemoteUnit is built below, which takes this device.
        mDevice = mApplication.getmControlDevice();
        // The arguments must hold the IR device under "INTENT_DEVICE"; the title line and every
        // query read it.
        mIrDevice = (IRDevice) getArguments().getSerializable("INTENT_DEVICE");
        mRemoteUnit = new RemoteUnit(getActivity(), mDevice);
        mSendCodeProgress = (ProgressBar) mView.findViewById(R.id.progress_dialg);
        ((TextView) mView.findViewById(R.id.ir_title)).setText(mIrDevice.getNAME());
        for (int[] row : getButtons()) {
            View button = mView.findViewById(row[0]);
            // The listener gets the button's row back from this tag.
            button.setTag(row);
            button.setOnClickListener(this);
        }
        // Runs only after the fields above and the tags are set, since queryButtons needs mView,
        // mDevice and mIrDevice.
        queryButtons();
        return mView;
    }

    /**
     * Reloads the learned buttons and shows each button learned or unlearned.
     */
    private void queryButtons() {
        // Cleared first, so the map holds only what this query returns.
        mButtonMap.clear();
        try {
            ButtonTableDao dao = new ButtonTableDao(getHelper());
            // If two rows share an INDEX, the later one replaces the earlier one in the map.
            for (ButtonTable button : dao.queryButton(mDevice.getDeviceMac(), mIrDevice.getDeviceId())) {
                mButtonMap.put(button.getINDEX(), button);
            }
        } catch (SQLException e) {
            // On a database error, the buttons are still drawn below from whatever the map holds.
            e.printStackTrace();
        }
        for (int[] row : getButtons()) {
            Button view = (Button) mView.findViewById(row[0]);
            ButtonTable button = mButtonMap.get(row[1]);
            // A null or empty CODE counts as unlearned, the same test onClick uses. For example,
            // CODE "key_5_3" picks row[3], the learned picture, while "" picks row[2].
            boolean learned = (button != null) && (button.getCODE() != null) && (button.getCODE().length() > 0);
            view.setBackgroundResource(learned ? row[3] : row[2]);
            // Only custom rows show the stored KEY_NAM; fixed buttons keep their own text.
            if (learned && (row.length > 4)) {
                view.setText(button.getKEY_NAM());
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The row tagged in setContentView; row[1] is the INDEX used as the map key.
        final int[] row = (int[]) v.getTag();
        final ButtonTable button = mButtonMap.get(row[1]);
        // Sends only when the button has a non-empty code and the page is not in study. Every
        // other case falls through to learning.
        if ((button != null) && (button.getCODE() != null) && (button.getCODE().length() > 0) && !mInStudy) {
            // Reads the same path saveCode writes: IR_DATA_PATH/<controlled device MAC>/<CODE>.
            String code = FileUtils.getCodeByFilePath(Settings.IR_DATA_PATH + File.separator + mDevice.getDeviceMac()
                    + File.separator + button.getCODE());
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
            // The current label becomes the default name. For a learned custom button, that is its
            // KEY_NAM.
            final String name = ((Button) v).getText().toString();
            // The learned code arrives later in studySendSuccess, which uses the button and row
            // captured here.
            mRemoteUnit.enterStudyState("00", new RemoteUnit.StudyResult() {
                @Override
                public void studySendSuccess(final String code) {
                    // Custom rows ask for a name first; fixed rows are saved under their current
                    // label.
                    if (row.length > 4) {
                        // A custom button is named by the user, as on the custom page.
                        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_view_layout, null);
                        final EditText buttonName = (EditText) view.findViewById(R.id.button_name);
                        buttonName.setText(name);
                        // The dialog cannot be cancelled and has only a positive button, so the
                        // only way out of it saves the code.
                        new AlertDialog.Builder(getActivity()).setTitle(R.string.msg_write_button_name).setView(view)
                                .setCancelable(false)
                                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // button is null for a button never learned before;
                                        // saveCode then creates its row.
                                        saveCode(button, row[1], buttonName.getText().toString(), code);
                                    }
                                }).show();
                    }
                    else {
                        saveCode(button, row[1], name, code);
                    }
                }
            });
        }
    }

    /**
     * Saves a learned code as CustomFragment does: the code file "key_<device id>_<INDEX>" in the
     * controlled device's folder, then the ButtonTable row.
     */
    private void saveCode(ButtonTable button, int index, String name, String code) {
        // A null button means a first learning, so a new row gets the MAC, parent id and INDEX. An
        // existing row keeps them and is updated.
        if (button == null) {
            button = new ButtonTable();
            button.setMac(mDevice.getDeviceMac());
            button.setParentID(mIrDevice.getDeviceId());
            button.setINDEX(index);
        }
        // The name depends only on the IR device id and INDEX, so relearning writes over the same
        // file. For example, IR device 5 and INDEX 14 give "key_5_14".
        button.setCODE("key_" + mIrDevice.getDeviceId() + "_" + index);
        button.setKEY_NAM(name);
        // The code text is turned into bytes and written before the row is stored, into the folder
        // onClick reads from.
        FileUtils.saveBytesToFile(FileUtils.stringToByte(code), Settings.IR_DATA_PATH + File.separator + mDevice.getDeviceMac(), button.getCODE());
        try {
            ButtonTableDao dao = new ButtonTableDao(getHelper());
            dao.createOrUpdate(button);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Reloads the map so the button shows as learned; its next tap then sends, unless the page
        // is in study.
        queryButtons();
    }

    @Override
    public void intoStudyState() {
        // The base class handles its own study state first, then this page's flag is set.
        super.intoStudyState();
        mInStudy = true;
    }

    @Override
    public void exitStudyState() {
        super.exitStudyState();
        // From here on, taps on learned buttons send their codes again.
        mInStudy = false;
    }
}
