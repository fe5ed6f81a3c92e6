/*
 * Remote-control pad for one IR device: five buttons and a round MiCyclView each send a code
 * through RemoteUnit for the current control device. Every input becomes an integer key index.
 * MiUnit.getSendCond turns that index into the code string, and RemoteUnit.sendRemoteCode sends
 * it. The start and end callbacks are empty, so nothing on screen changes while a code is sent.
 * setContentView calls MiUnit.init before any listener is set and expects an IRDevice under
 * INTENT_DEVICE in the fragment arguments.
 */
package com.norvidor.remotecontrol.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvidor.remotecontrol.R;
import com.norvidor.remotecontrol.common.MiUnit;
import com.norvidor.remotecontrol.communication.RemoteUnit;
import com.norvidor.remotecontrol.db.data.IRDevice;
import com.norvidor.remotecontrol.db.data.ManageDevice;
import com.norvidor.remotecontrol.view.MiCyclView;
import com.norvidor.remotecontrol.view.OnSingleClickListener;

public class MiFragment extends BaseFragment {
    
    private Button            mHomeButton;
    private Button            mOptionButton;
    private Button            mRoundButton;
    private Button            mBackButton;
    private Button            mCloseButton;
    private MiCyclView        mMiCyclView;
    private ManageDevice      mDevice;
    private RemoteUnit        mRemoteUnit;
    private ProgressBar       mSendCodeProgress;
    private TextView          mTitleName;
    private IRDevice          mIrDevice;
    
    @Override
    public View setContentView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment framework adds the returned view
        // to the container itself.
        View view = inflater.inflate(R.layout.mi_layout, container,false);
        MiUnit.init();
        mDevice = mApplication.getmControlDevice();
        // If the fragment was created without arguments, getArguments returns null and this line
        // throws. The device read here supplies the title.
        mIrDevice = (IRDevice) getArguments().getSerializable("INTENT_DEVICE");
        mRemoteUnit = new RemoteUnit(getActivity(), mDevice);
        findView(view);
        // Backgrounds for the ring: the normal image first, then the pressed images in the order
        // up, right, down, left.
        mMiCyclView.setBgList(new int[]{R.drawable.keyv_bt_round_normal,R.drawable.keyv_bt_round_press_up,
                                            R.drawable.keyv_bt_round_press_right,R.drawable.keyv_bt_round_press_down,
                                            R.drawable.keyv_bt_round_press_left});
        setLitener();
        mTitleName.setText(mIrDevice.getNAME());
        return view;
    }
    
    private void findView(View view){
        mHomeButton     = (Button) view.findViewById(R.id.btn_home);
        mOptionButton   = (Button) view.findViewById(R.id.btn_option);
        mRoundButton    = (Button) view.findViewById(R.id.btn_roundmid);
        mBackButton     = (Button) view.findViewById(R.id.btn_back);
        mCloseButton    = (Button) view.findViewById(R.id.btn_close);
        mMiCyclView  = (MiCyclView) view.findViewById(R.id.btn_round);
        mTitleName      = (TextView) view.findViewById(R.id.ir_title);
    }
    
    /**
     * Shared by all five buttons. Each button's tag must be a String holding an integer, otherwise
     * the cast or parseInt throws. That integer is the key index passed to MiUnit.getSendCond.
     */
    OnSingleClickListener onSingleClickListener = new OnSingleClickListener() {
        @Override
        public void doOnClick(View v) {
            int tag = Integer.parseInt((String) v.getTag());
            String remoteCond = MiUnit.getSendCond(tag);
            // With empty callbacks, a send shows no progress and no result.
            mRemoteUnit.sendRemoteCode(remoteCond,new RemoteUnit.Result_Back(){
                
                @Override
                public void start() {
                }
                
                @Override
                public void end() {
                }
            });
        }
    };

    
    private void setLitener() {
        mMiCyclView.setOnItemLongListener(new MiCyclView.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(int position) {
                // map the pressed ring segment to the key index used by MiUnit.getSendCond
                int tag = 0;
                // Segments 0 to 3 give keys 5, 8, 6 and 7, so a long press on segment 1 sends
                // MiUnit.getSendCond(8). Any other position keeps tag 0.
                switch (position) {
                    case 0:
                        tag = 5;
                        break;
                    case 1:
                        tag = 8;
                        break;
                    case 2:
                        tag = 6;
                        break;
                    case 3:
                        tag = 7;
                        break;
                    default:
                        break;
                }
                String remoteCond = MiUnit.getSendCond(tag);
                mRemoteUnit.sendRemoteCode(remoteCond,new RemoteUnit.Result_Back(){
                    
                    @Override
                    public void start() {
                    }
                    
                    @Override
                    public void end() {
                    }
                });
            }
        });

        mMiCyclView.setOnRoundLister(new MiCyclView.OnRoundListener() {
            @Override
            public void onRoundListener(boolean cw) {
                int tag;
                // The rotation direction picks the key: clockwise sends index 9 and
                // counter-clockwise sends index 10.
                if (cw) {
                    tag = 9;
                } else {
                    tag = 10;
                }
                String remoteCond = MiUnit.getSendCond(tag);
                mRemoteUnit.sendRemoteCode(remoteCond,new RemoteUnit.Result_Back(){
                    
                    @Override
                    public void start() {
                    }
                    
                    @Override
                    public void end() {
                    }
                });
            }
        });
        
        // All five buttons share one listener, so only their tags tell them apart.
        mHomeButton.setOnClickListener(onSingleClickListener);
        mOptionButton.setOnClickListener(onSingleClickListener);
        mRoundButton.setOnClickListener(onSingleClickListener);
        mBackButton.setOnClickListener(onSingleClickListener);
        mCloseButton.setOnClickListener(onSingleClickListener);

    }
}
