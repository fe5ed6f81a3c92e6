/*
 * Lays out a remote's custom infrared buttons at their saved screen positions, sends a button's
 * stored code when it is pressed, and records new codes while study mode is on. setContentView
 * loads the last-pressed key and the button rows from the database before it builds any views.
 * initView then rebuilds every button from mIrButtonList, so each change (resume, activity result,
 * a newly saved code, a new last key) requeries the rows and redraws them. The key type decides
 * whether a button sends through the touch listener's press-and-hold callbacks or through onClick.
 * The mInStudy flag, switched by intoStudyState and exitStudyState, decides whether a press sends
 * a code or starts the learning flow.
 */
package com.norvidor.remotecontrol.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.norvidor.remotecontrol.R;
import com.norvidor.remotecontrol.activity.AddCustomButtonActicity;
import com.norvidor.remotecontrol.activity.GroupButtonStudyActivity;
import com.norvidor.remotecontrol.common.CommonUnit;
import com.norvidor.remotecontrol.common.FileUtils;
import com.norvidor.remotecontrol.common.Settings;
import com.norvidor.remotecontrol.communication.RemoteUnit;
import com.norvidor.remotecontrol.db.dao.ButtonTableDao;
import com.norvidor.remotecontrol.db.dao.LastKeyDao;
import com.norvidor.remotecontrol.db.data.ButtonTable;
import com.norvidor.remotecontrol.db.data.IRDevice;
import com.norvidor.remotecontrol.db.data.LastKey;
import com.norvidor.remotecontrol.db.data.ManageDevice;
import com.norvidor.remotecontrol.view.MMAlert;
import com.norvidor.remotecontrol.view.OnLongThouchClickListener;
import com.norvidor.remotecontrol.view.OnSingleClickListener;
import com.norvidor.remotecontrol.view.TrapezoidImageButton;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the shared click listener for every button not handled by the touch listener; onClick
 * reads the ButtonTable stored as each view's tag.
 */
public class CustomFragment extends BaseFragment implements View.OnClickListener {

    private FrameLayout   mBoadyLayout;

    /**
     * Holds the rows for the current controller MAC and IR device id; querAllButton clears and
     * refills it, and initView reads it.
     */
    private List<ButtonTable> mIrButtonList = new ArrayList<ButtonTable>();

    /**
     * Holds the pixel size of every button, converted from 76 by 100 dp so buttons keep the same
     * physical size on any screen density.
     */
    private int            buttonH, buttonW;

    private Button         mEditButton;

    private ManageDevice   mDevice;

    /**
     * Stays null until the first send for this MAC and IR device pair creates a row; its button
     * index marks which button is drawn in the selected style.
     */
    private LastKey        mLastKey;

    private IRDevice       mIrDevice;

    private ProgressBar    mSendCodeProgress;

    private RemoteUnit        mRemoteUnit;

    @Override
    public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.control_custom_layout, container, false);
        // Each step depends on the ones before it: the queries need mDevice and mIrDevice,
        // queryLastKey must run before the buttons are drawn so the highlight is right, and
        // findView must run before initView because initView adds children to mBoadyLayout.
        buttonH = CommonUnit.dip2px(getActivity(), 100);
        buttonW = CommonUnit.dip2px(getActivity(), 76);
        mDevice = mApplication.getmControlDevice();
        // The fragment arguments must carry an IRDevice under this key, because both queries and
        // every saved file name use its device id.
        mIrDevice = (IRDevice) getArguments().getSerializable("INTENT_DEVICE");
        mRemoteUnit = new RemoteUnit(getActivity(), mDevice);
        queryLastKey();
        querAllButton();
        findView(view);
        setListener();
        initView();
        return view;
    }

    private void findView(View view) {
        mBoadyLayout = (FrameLayout) view.findViewById(R.id.custon_layout);
        mSendCodeProgress = (ProgressBar) view.findViewById(R.id.progress_dialg);
        mEditButton = (Button) view.findViewById(R.id.btn_edit);
    }

    private void setListener() {
        mEditButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), AddCustomButtonActicity.class);
                intent.putExtra("INTENT_DEVICE", mIrDevice);
                startActivity(intent);
            }
        });
    }
    
    private void initView()
    {
        // Clearing first lets initView be called repeatedly without stacking duplicate buttons on
        // top of each other.
        mBoadyLayout.removeAllViews();
        for( int i = 0; i < mIrButtonList.size(); i ++ )
        {
            ButtonTable buuButton = mIrButtonList.get( i );
            addButton(buuButton.getPos_x(), buuButton.getPos_y(), buuButton.getKeytype(), buuButton);
        }
    }
    
    private void querAllButton()
    {
        try
        {
            ButtonTableDao dao = new ButtonTableDao(getHelper());
            mIrButtonList.clear();
            mIrButtonList.addAll(dao.queryButton(mDevice.getDeviceMac(), mIrDevice.getDeviceId()));
        }
        catch( SQLException e )
        {
            e.printStackTrace();
        }
    }
    
    /**
     * The index argument is the key type, used to pick the button's background from the resource
     * arrays.
     */
    private void addButton( float x, float y, int index, ButtonTable irButton )
    {
        try
        {
            TrapezoidImageButton mAddNewButton = new TrapezoidImageButton(getActivity());
            mAddNewButton.setFocusable(true);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(buttonW, buttonH);
            // Left and top gravity make the margins absolute offsets from the layout corner; a
            // stored position of 120.7, 40.2 becomes margins of 120 and 40 after truncation.
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            layoutParams.leftMargin = (int) x;
            layoutParams.topMargin = (int) y;
            mAddNewButton.setLayoutParams(layoutParams);
            mAddNewButton.setBackgroundResource(AddCustomButtonActicity.mUnstudyList[index]);
            mAddNewButton.setTextColor(getResources().getColorStateList(R.color.custom_unstudy_selector));
            // A non-empty CODE means the button has a learned code; only learned buttons can take
            // the selected style, which goes to the one whose INDEX matches the last pressed key.
            if( ( irButton.getCODE() != null ) && ( irButton.getCODE().length() != 0 ) )
            {
                mAddNewButton.setBackgroundResource(AddCustomButtonActicity.mStudyList[index]);
                mAddNewButton.setTextColor(getResources().getColorStateList(R.color.custom_study_selector));
                if( ( null != mLastKey ) && ( mLastKey.getButtonIndex() == irButton.getINDEX() ) )
                {
                    // For key types 10 and 11 the selection changes only the text colour, while
                    // the other types swap to the selected background.
                    if( ( irButton.getKeytype() == 10 ) || ( irButton.getKeytype() == 11 ) )
                    {
                        mAddNewButton.setTextColor(getResources().getColorStateList(R.color.custom_study_sel));
                    }
                    else
                    {
                        mAddNewButton.setBackgroundResource(AddCustomButtonActicity.mSelList[index]);
                    }
                }
            }
           
            // These key types send on long touch; the rest use a plain click
            if( ( irButton.getKeytype() == 0 ) || ( irButton.getKeytype() == 1 )
                    || ( irButton.getKeytype() == 2 ) || ( irButton.getKeytype() == 3 )
                    || ( irButton.getKeytype() == 8 ) || ( irButton.getKeytype() == 9 )
                    || ( irButton.getKeytype() == 7 ) || ( irButton.getKeytype() == 6 ) || ( irButton.getKeytype() == 14 ) || (irButton.getKeytype() == 15))
            {
                mAddNewButton.setOnTouchListener(mOnLongThouchClickListener);
            }
            else
            {
                mAddNewButton.setOnClickListener(this);
            }
            // Types 10 and 11 centre their text; the others set it at the bottom centre.
            if(( irButton.getKeytype() == 10 ) || ( irButton.getKeytype() == 11 ))
            {
                mAddNewButton.setGravity(Gravity.CENTER);
            }
            else
            {
                mAddNewButton.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            }
            mAddNewButton.setSingleLine();
            mAddNewButton.setText(irButton.getKEY_NAM());
            mAddNewButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            // The tag is the only link from a view back to its row; both listeners cast it back to
            // ButtonTable.
            mAddNewButton.setTag(irButton);
            mAddNewButton.setEllipsize(TextUtils.TruncateAt.END);
            mBoadyLayout.addView(mAddNewButton);
        }
        catch( Exception e )
        {
        }
    }
    
    private OnLongThouchClickListener mOnLongThouchClickListener = new OnLongThouchClickListener(){

        // Holds the button and code of the current press; doOnLongStart sets both, so the other
        // callbacks rely on it having run first for the same view.
        ButtonTable irButton;
        String code;
        
        @Override
        public void doOnLong(View v) {
            // Sends the code read at press start; if the file read gave null, nothing is sent.
            if( ( irButton.getCODE() != null ) && ( irButton.getCODE().length() > 0 ) && (code!=null)
                    && !mInStudy )
            {
                longSendCode( code );
            }
        }

        @Override
        public void doOnLongStart(View v) {
            irButton = (ButtonTable) v.getTag();
            if( ( irButton.getCODE() != null ) && ( irButton.getCODE().length() > 0 )
                    && !mInStudy )
            {
                // The code file lives at IR_DATA_PATH, then the controller MAC, then the button's
                // CODE value as the file name, which is the same path curstonKeyCode writes to.
                code = FileUtils.getCodeByFilePath(Settings.IR_DATA_PATH + File.separator + mDevice.getDeviceMac() 
                        + File.separator + irButton.getCODE());
                mSendCodeProgress.setVisibility(View.VISIBLE);
            }
        }
        
        @Override
        public void doOnLongEnd(View v) {
            // On release, a learned button outside study mode only hides the progress bar and
            // records the last key; in study mode a learned button asks before it is relearned,
            // and a button with no code goes straight to learning.
            if( ( irButton.getCODE() != null ) && ( irButton.getCODE().length() > 0 )
                    && !mInStudy )
            {
                mSendCodeProgress.setVisibility(View.GONE);
                saveLastButton(irButton.getINDEX());
            }
            else
            {
                if( ( irButton.getCODE() != null ) && ( irButton.getCODE().length() > 0 )
                        && mInStudy )
                {
                    new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.message_restudy)
                    .setPositiveButton(R.string.yes,new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            studyDialog(irButton);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
                }
                else
                {
                    studyDialog(irButton);
                }
            }
        }

        @Override
        public void doCancel(View v) {
            // A cancelled touch gets the same cleanup as a normal release but never starts
            // learning.
            if( ( irButton.getCODE() != null ) && ( irButton.getCODE().length() > 0 )
                    && !mInStudy )
            {
                mSendCodeProgress.setVisibility(View.GONE);
                saveLastButton(irButton.getINDEX());
            }
        }
     };
     
     private void longSendCode( String code )
     {
         // Both callbacks are empty because the touch listener shows and hides the progress bar
         // for held buttons.
         mRemoteUnit.sendRemoteCode(code, new RemoteUnit.Result_Back() {
            
            @Override
            public void start() {
            }
            
            @Override
            public void end() {
            }
        });
     }

     /**
      * Written only by the two study-state overrides, and read by every press handler to choose
      * between sending and learning.
      */
     private boolean mInStudy = false;
     
     @Override
     public void intoStudyState()
     {
         super.intoStudyState();
         mInStudy = true;
     }
     
     @Override
     public void exitStudyState()
     {
         super.exitStudyState();
         mInStudy = false;
     }
    
    @Override
    public void onClick(View view) {
        final ButtonTable irButton = (ButtonTable) view.getTag();
        if( ( irButton.getCODE() != null ) && ( irButton.getCODE().length() > 0 ) && !mInStudy )
        {
            // A non-empty custom index makes the button a group button, sent through
            // groudButtonSend from the row itself instead of from a single code file.
            if( ( irButton.getCustomIndex() != null ) && ( irButton.getCustomIndex().length() > 0 ) )
            {
                mRemoteUnit.groudButtonSend(irButton, new RemoteUnit.Result_Back(){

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
            else
            {
                String code = FileUtils.getCodeByFilePath(Settings.IR_DATA_PATH + File.separator + mDevice.getDeviceMac() 
                        + File.separator + irButton.getCODE());
                mRemoteUnit.sendRemoteCode(code, new RemoteUnit.Result_Back(){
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
            // The last key is recorded as soon as the send has been started, without waiting for
            // the end callback.
            saveLastButton(irButton.getINDEX());
        }
        else
        {
            // Any press that does not send ends up here; it asks for confirmation only when a code
            // already exists in study mode, and otherwise learns directly.
            if( ( irButton.getCODE() != null ) && ( irButton.getCODE().length() > 0 ) && mInStudy)
            {
                new AlertDialog.Builder(getActivity())
                .setTitle(R.string.app_name)
                .setMessage(R.string.message_restudy)
                .setPositiveButton(R.string.yes,new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        studyDialog(irButton);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
            }
            else
            {
                studyDialog(irButton);
            }
        }
    }
    
    private void studyDialog(final ButtonTable buttonTable)
    {
        // Types 10 and 11 offer a choice between learning a single code and learning a group; all
        // other types always learn a single code.
        if(( buttonTable.getKeytype() == 10 ) || ( buttonTable.getKeytype() == 11 ))
        {
            String[] item = getResources().getStringArray(R.array.study_item);
            MMAlert.showAlert(getActivity(), getString(R.string.notis), item, null, new MMAlert.OnAlertSelectId() {
                
                @Override
                public void onClick(int postion) {
                    // Item 0 learns one code in place; item 1 opens the group learning screen with
                    // request code 100, whose return is handled by onActivityResult.
                    switch( postion ) {
                        case 0:
                            intoStydy(buttonTable);
                            break;
                        case 1:
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), GroupButtonStudyActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("INTENT_DEVICE", mIrDevice);
                            intent.putExtra("INTENT_BUTTON", buttonTable);
                            intent.putExtra("INTENT_POSITION", buttonTable.getINDEX());
                            intent.putExtra("INTENT_NAME", buttonTable.getKEY_NAM());
                            startActivityForResult(intent, 100);
                            break;
                    }
                }
            }, null).show();
        }
        else
        {
            intoStydy(buttonTable);
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Requeries and redraws for any request code or result code, so a cancelled group-learning
        // screen also triggers a refresh.
        super.onActivityResult(requestCode, resultCode, data);
        querAllButton();
        initView();
    }
    
    private void intoStydy(final ButtonTable buttonTable)
    {
        // The success callback receives the learned code as a string; the name dialog cannot be
        // cancelled and has only a yes button, so the code is saved only when the user confirms.
        mRemoteUnit.enterStudyState("00",new RemoteUnit.StudyResult(){
                 @Override
                 public void studySendSuccess(final String code) {
                     View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_view_layout,null);
                     final EditText buttonName = (EditText) view.findViewById(R.id.button_name);
                     buttonName.setText(buttonTable.getKEY_NAM());
                     new AlertDialog.Builder(getActivity())
                     .setTitle(R.string.msg_write_button_name)
                     .setView(view)
                     .setCancelable(false)
                     .setPositiveButton(R.string.yes,new DialogInterface.OnClickListener() {
                         @Override
                         public void onClick(DialogInterface dialog, int which) {
                             curstonKeyCode(buttonTable, buttonName.getText().toString(), code);
                         }
                     })
                     .show();
                 }
             });   
    }
    
    private void curstonKeyCode(ButtonTable irButton, String buttonName, String code)
    {
        // The file name is built from the device id and the button index; device 3, button 7 gives
        // "key_3_7", so relearning a button always reuses the same name.
        irButton.setCODE("key_" + mIrDevice.getDeviceId()+ "_" + irButton.getINDEX());
        irButton.setKEY_NAM(buttonName);
        // The code string is converted to bytes and written under the controller's MAC folder; the
        // row is stored afterwards, so it points at the file that was just written.
        FileUtils.saveBytesToFile(FileUtils.stringToByte(code), Settings.IR_DATA_PATH + File.separator + mDevice.getDeviceMac(), irButton.getCODE());
        try
        {
            ButtonTableDao dao = new ButtonTableDao(getHelper());
            dao.createOrUpdate(irButton);
        }
        catch( SQLException e )
        {
            e.printStackTrace();
        }
        // The list is redrawn from the database so the button switches to its learned background
        // and shows its new name.
        querAllButton();
        initView();
    }
    
    private void saveLastButton(int buttonIndex)
    {
        try
        {
            LastKeyDao dao = new LastKeyDao(getHelper());
            // The first send for this MAC and IR pair creates the row; later sends write only when
            // the index changes, so pressing the same button again causes no database write and no
            // redraw.
            if( null == mLastKey )
            {
                mLastKey = new LastKey();
                mLastKey.setMac(mDevice.getDeviceMac());
                mLastKey.setIrIndex(mIrDevice.getDeviceId());
                mLastKey.setButtonIndex(buttonIndex);
                dao.createOrUpdate(mLastKey);
                // The redraw moves the selected style onto the newly pressed button.
                initView();
            }
            else if( mLastKey.getButtonIndex() != buttonIndex )
            {
                mLastKey.setButtonIndex(buttonIndex);
                dao.createOrUpdate(mLastKey);
                initView();
            }
        }
        catch( SQLException e )
        {
            e.printStackTrace();
        }
    }
    
    private void queryLastKey()
    {
        try
        {
            LastKeyDao dao = new LastKeyDao(getHelper());
            // The query may return null when no button has been pressed yet; saveLastButton then
            // creates the row.
            mLastKey = dao.queryByMacAndIr(mDevice.getDeviceMac(), mIrDevice.getDeviceId());
        }
        catch( SQLException e )
        {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on resume shows buttons added or moved in the edit screen opened by
        // mEditButton.
        querAllButton();
        initView();
    }
}
