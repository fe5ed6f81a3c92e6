/*
 * Hosts one device-control fragment in R.id.content, chosen by the type of the device passed in
 * the launching intent, under a header showing the application's current control device name and
 * getTem value. A study toggle button keeps its on/off state as a Boolean in its view tag and
 * forwards each change to the current fragment as intoStudyState or exitStudyState. The fragment
 * is created only on first creation and looked up again after recreation, and onPause switches
 * study mode off so it never outlives the visible screen.
 */
package com.norvidor.remotecontrol.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norvidor.remotecontrol.R;
import com.norvidor.remotecontrol.RemoteControlApplication;
import com.norvidor.remotecontrol.db.data.IRDevice;
import com.norvidor.remotecontrol.view.OnSingleClickListener;

public class WidgetFragmentActivity extends FragmentActivity {
	
	/**
	 * Receives the study-state calls; it is null until getFragment or the recreation lookup
	 * assigns it, which is why both the click handler and onPause check it first.
	 */
	private BaseFragment mCurrentFragment;
	
	private TextView mTitleText;
	private TextView mTemText;
	
	private Button mBackButton;
	private Button mIntoStudyButton;
	
	private RemoteControlApplication mApplication;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication = (RemoteControlApplication)getApplication();
		setContentView(R.layout.widget_layout);
		
		mTitleText = (TextView)findViewById(R.id.title);
		mTemText = (TextView)findViewById(R.id.tem);
		mBackButton = (Button)findViewById(R.id.btn_return);
		mIntoStudyButton = (Button)findViewById(R.id.btn_into_study);
		// Must be set before any click or onPause, since both cast getTag() to Boolean and
		// unboxing a null tag would throw.
		mIntoStudyButton.setTag(false);
		
		// The header reads the application's control device rather than the intent extra, so that
		// device has to be set before this activity starts.
		mTitleText.setText(mApplication.getmControlDevice().getDeviceName());
		mTemText.setText(mApplication.getmControlDevice().getTem());
		
		// The fragment is added only on first creation. After recreation the fragment manager
		// restores the fragment it already holds, and it is looked up as the current one.
		if(savedInstanceState == null){
			IRDevice dbData = (IRDevice)getIntent().getSerializableExtra("INTENT_DEVICE");
			getSupportFragmentManager().beginTransaction()
					.add(R.id.content, getFragment(dbData))
					.commit();
		}else{
			mCurrentFragment = (BaseFragment)getSupportFragmentManager().findFragmentById(R.id.content);
		}
		
		mBackButton.setOnClickListener(new OnSingleClickListener(){

			@Override
			public void doOnClick(View v) {
					finish();
			}
		});
		
		mIntoStudyButton.setOnClickListener(new OnSingleClickListener(){

			@Override
			public void doOnClick(View v) {
				if(mCurrentFragment != null){
					// A true tag means study mode is on, so this click restores the normal
					// background, clears the tag and ends the fragment's study mode.
					if(mIntoStudyButton != null && (Boolean)mIntoStudyButton.getTag()){//exit study state
						mIntoStudyButton.setBackgroundResource(R.drawable.btn_unstudy);
						mIntoStudyButton.setTag(false);
						mCurrentFragment.exitStudyState();
						
					}else if(mIntoStudyButton != null){//into study state
						mIntoStudyButton.setBackgroundResource(R.drawable.btn_instudy);
						mIntoStudyButton.setTag(true);
						mCurrentFragment.intoStudyState();
					}
				}
			}
			
		});
	}
	

	/**
	 * Passes the device to the fragment under the same key the intent used and picks the fragment
	 * class from getTYPE, recording it as mCurrentFragment; for example, type 2 yields an
	 * STBFragment.
	 */
	private BaseFragment getFragment(IRDevice dbData) {
		Bundle data = new Bundle();
		data.putSerializable("INTENT_DEVICE", dbData);
		
		// fragment chosen by device type
		switch(dbData.getTYPE()) {
			case 0:
				mCurrentFragment = new ACFragment();
				mCurrentFragment.setArguments(data);
				return mCurrentFragment;
			case 1:
				mCurrentFragment = new TVFragment();
				mCurrentFragment.setArguments(data);
				return mCurrentFragment;
			case 2:
				mCurrentFragment = new STBFragment();
				mCurrentFragment.setArguments(data);
				return mCurrentFragment;
			case 3:	
				mCurrentFragment = new SoundFragment();
				mCurrentFragment.setArguments(data);
				return mCurrentFragment;
			case 4:
				mCurrentFragment = new CustomFragment();
				mCurrentFragment.setArguments(data);
				return mCurrentFragment;
			case 5:
				mCurrentFragment = new DishFragment();
				mCurrentFragment.setArguments(data);
				return mCurrentFragment;
			case 6:
				mCurrentFragment = new FixAcFragment();
				mCurrentFragment.setArguments(data);
				return mCurrentFragment;
			case 7:
				mCurrentFragment = new MiFragment();
				mCurrentFragment.setArguments(data);
				return mCurrentFragment;
			case 8:
				mCurrentFragment = new AppleTvFragment();
				mCurrentFragment.setArguments(data);
				return mCurrentFragment;
		}
		
		// Reached for any type outside 0 to 8, leaving mCurrentFragment as it was.
		return null;
	}


	

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen while study mode is on resets the button and tells the fragment to
		// exit, so the next visit starts out of study mode.
		if((Boolean)mIntoStudyButton.getTag() && mCurrentFragment != null){
			mIntoStudyButton.setBackgroundResource(R.drawable.btn_unstudy);
			mIntoStudyButton.setTag(false);
			mCurrentFragment.exitStudyState();
		}
	}
}
