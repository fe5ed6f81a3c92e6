package com.norvidor.remotecontrol.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.norvidor.remotecontrol.R;
import com.norvidor.remotecontrol.communication.RemoteUnit;
import com.norvidor.remotecontrol.udpcommunication.Other;
import com.norvidor.remotecontrol.view.MiCyclView;
import com.norvidor.remotecontrol.view.OnSingleClickListener;

/**
 * Apple TV page. Its codes are built here, as DishUnit and MiUnit build theirs: one NEC frame of
 * the Apple remote per key, each pulse a high and a low count of UNIT_US after the HZ prefix and
 * the byte count.
 */
public class AppleTvFragment extends BaseFragment {

    private static final String HZ      = "2600";

    private static final double UNIT_US = 30.5;

    /**
     * The 32 bits of each frame in the order they are sent: the Apple address 77E1, the key and
     * the remote id 00. Keys by index: up, right, down, left, select, menu, play/pause.
     */
    private static final String[] CODES = {"77E1D000", "77E1E000", "77E1B000", "77E11000", "77E1BA00", "77E14000",
            "77E17A00"};

    private RemoteUnit          mRemoteUnit;

    private ProgressBar         mSendCodeProgress;

    @Override
    public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.apple_tv_layout, container, false);
        mRemoteUnit = new RemoteUnit(getActivity(), mApplication.getmControlDevice());
        mSendCodeProgress = (ProgressBar) view.findViewById(R.id.progress_dialg);
        MiCyclView round = (MiCyclView) view.findViewById(R.id.btn_round);
        // Background order is normal first, then the pressed images for up, right, down and left.
        round.setBgList(new int[] {R.drawable.apple_bt_round_normal, R.drawable.apple_bt_round_press_up,
                R.drawable.apple_bt_round_press_right, R.drawable.apple_bt_round_press_down,
                R.drawable.apple_bt_round_press_left});
        // Ring positions 0 to 3 are up, right, down and left, the first four keys.
        round.setOnItemLongListener(new MiCyclView.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(int position) {
                sendCode(position);
            }
        });
        // Each button's tag is its key index as a String.
        OnSingleClickListener clickListener = new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                sendCode(Integer.parseInt((String) v.getTag()));
            }
        };
        view.findViewById(R.id.btn_roundmid).setOnClickListener(clickListener);
        view.findViewById(R.id.btn_menu).setOnClickListener(clickListener);
        view.findViewById(R.id.btn_back).setOnClickListener(clickListener);
        return view;
    }

    private void sendCode(int key) {
        mRemoteUnit.sendRemoteCode(getSendCode(key), new RemoteUnit.Result_Back() {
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

    /**
     * A 9000/4500 lead, then per bit 560 high and 560 (0) or 1690 (1) low, then a 560 stop and the
     * gap to the next frame.
     */
    static String getSendCode(int key) {
        StringBuilder code = new StringBuilder(pulse(9000)).append(pulse(4500));
        for (char c : CODES[key].toCharArray()) {
            int value = Character.digit(c, 16);
            for (int bit = 3; bit >= 0; bit--) {
                code.append(pulse(560)).append(pulse(((value >> bit) & 1) == 1 ? 1690 : 560));
            }
        }
        code.append(pulse(560)).append(pulse(40000));
        return HZ + Other.sendToSize(Other.tenTo16(code.length() / 2), 2) + code;
    }

    /** A count above one byte is written as 00 and two bytes, as the end codes of DishUnit are. */
    private static String pulse(int us) {
        int count = (int) (us / UNIT_US + 0.5);
        return count > 255 ? "00" + Other.tenTo16(count) : Other.tenTo16(count);
    }
}
