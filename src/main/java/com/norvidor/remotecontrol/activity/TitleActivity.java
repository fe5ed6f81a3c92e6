/*
 * Base screen that places each subclass layout under a shared title bar. onCreate installs the
 * title layout through the superclass, bypassing this class's own setContentView, which from then
 * on inflates any given layout into the body frame, so subclasses must call super.onCreate before
 * setContentView. The setters show and wire the title-bar buttons. The back button, the
 * no-argument save button and the system back key all call back() and play the roll_down exit
 * animation.
 */
package com.norvidor.remotecontrol.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvidor.remotecontrol.R;
import com.norvidor.remotecontrol.view.OnSingleClickListener;

public class TitleActivity extends BaseActivity{
	private FrameLayout mBody;
	private Button mRefreshButton;
	private RelativeLayout mTitieBG;
	public TextView mTitleText;
	private TextView mTemText;
	private Button mBackButton;
	private Button mShareButton;
	private Button mSaveButton;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// super.setContentView is needed here because the override below inflates into mBody,
		// which is found only after this layout exists.
		super.setContentView(R.layout.title_layout);
		findView();
		initAllViewBG();
	}
	

	@Override
	public void setContentView(int layoutResID) {
		// Attaches the subclass layout as a child of the body frame instead of replacing the whole
		// content view.
		getLayoutInflater().inflate(layoutResID, mBody,true);
	}

	private void findView() {
		mBody = (FrameLayout) findViewById(R.id.body);
		mTitieBG = (RelativeLayout) findViewById(R.id.title_bg);
		mTitleText = (TextView) findViewById(R.id.title);
		mTemText = (TextView) findViewById(R.id.tem);
		mRefreshButton = (Button) findViewById(R.id.btn_refresh); 
		mBackButton = (Button) findViewById(R.id.btn_return);
		mShareButton = (Button) findViewById(R.id.btn_share);
		mSaveButton = (Button) findViewById(R.id.btn_save);
	}
	
	private void initAllViewBG(){
		mUIImageUnit.initUIBg(mTitieBG, R.drawable.title_bg);
		mUIImageUnit.initUIBg(mRefreshButton, R.drawable.btn_refresh_selector);
		mUIImageUnit.initUIBg(mBackButton, R.drawable.btn_back_selector);
		
	}
	
	@Override
	public void setTitle(int resId) {
		mTitleText.setText(resId);
	}
	
	public void setTitle(String title) {
		mTitleText.setText(title);
	}
	
	public void setTem(String tem) {
		mTemText.setText(tem);
		mTemText.setVisibility(View.VISIBLE);
	}
	
	public void setBodyBgBlack() {
		mBody.setBackgroundResource(R.drawable.custom_type_bg);
	}
	
	public void setTitleBodyBg(int resId) {
		mBody.setBackgroundResource(resId);
	}
	
	/**
	 * Shows the refresh button and sets its listener.
	 */
	public void setRefreshButtonOnClick(OnSingleClickListener onSingleClickListener){
		mRefreshButton.setVisibility(View.VISIBLE);
		mRefreshButton.setOnClickListener(onSingleClickListener);
	}
	
	public void setTitleClickListener(OnSingleClickListener onSingleClickListener){
		mTitleText.setOnClickListener(onSingleClickListener);
	}
	
	
	public void setRightShareButton(int resId, OnSingleClickListener onSingleClickListener) {
		mShareButton.setVisibility(View.VISIBLE);
		mShareButton.setBackgroundResource(resId);
		mShareButton.setOnClickListener(onSingleClickListener);
	}
	
	public void setBackButtonVisble() {
		mBackButton.setVisibility(View.VISIBLE);
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// back() runs first, then the exit animation, then the titleBack hook.
				back();
				overridePendingTransition(0, R.anim.roll_down);
				titleBack();				
			}
		});
	}
	
	public void setSaveButtonOnclick(){
		mSaveButton.setVisibility(View.VISIBLE);
		mSaveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
				overridePendingTransition(0, R.anim.roll_down);
				titleBack();				
			}
		});
	}
	public void setSaveButtonOnclick(View.OnClickListener onClickListener){
		mSaveButton.setVisibility(View.VISIBLE);
		mSaveButton.setOnClickListener(onClickListener);
	}
	
	
	
	/**
	 * Empty hook run after the title back or no-argument save button; subclasses may override it.
	 * The system back key does not call it.
	 */
	public void titleBack(){
	}
	
	@Override
	public void onBackPressed() {
		// Unlike the title back button, this path does not call titleBack.
		super.onBackPressed();
		back();
		overridePendingTransition(0, R.anim.roll_down);
	}
}
