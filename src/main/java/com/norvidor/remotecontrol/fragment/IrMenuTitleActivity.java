/*
 * Hosts screens under a shared title bar with a sliding menu. onCreate installs slide_menu_layout
 * through super.setContentView. The overridden setContentView then inflates any layout passed to
 * it into the body frame, so it must be called after super.onCreate. Public setters let that
 * content change the title text and its click handling, the body background, the visibility of the
 * study and back buttons, and the tem text.
 */
package com.norvidor.remotecontrol.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvidor.remotecontrol.R;
import com.norvidor.remotecontrol.activity.EditDeviceActivty;
import com.norvidor.remotecontrol.view.OnSingleClickListener;

public class IrMenuTitleActivity extends BaseFragmentActivity {
    public Button mInstudyButton;
    private Button mPupOutMenuButton;
    private TextView mTitleText;
    private FrameLayout mBody;
    private LinearLayout mEditNameLayout;
    private TextView mTemText;
    private Button mBackButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.slide_menu_layout);
        findView();
        setLister();
        // The study button starts with a Boolean tag of false. Because the field is public, other
        // classes can reach the button and its tag.
        mInstudyButton.setTag(false);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Adds the layout as a child of mBody instead of replacing the window content. mBody is
        // only set by findView in onCreate, so this method must not run before then.
        getLayoutInflater().inflate(layoutResID, mBody, true);
    }

    private void findView() {
        mBody = (FrameLayout) findViewById(R.id.body);
        mEditNameLayout = (LinearLayout) findViewById(R.id.edit_name_layout);
        mTitleText = (TextView) findViewById(R.id.title);
        mTemText = (TextView) findViewById(R.id.tem);
        mBackButton = (Button) findViewById(R.id.btn_return);
        mPupOutMenuButton = (Button) findViewById(R.id.btn_pup_out);
        mInstudyButton = (Button) findViewById(R.id.btn_into_study);
        mPupOutMenuButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Toggles the menu: opens it when it is hidden, otherwise goes back to the
                // content.
                if (!getSlidingMenu().isMenuShowing()) {
                    getSlidingMenu().showMenu();
                } else {
                    getSlidingMenu().showContent();
                }

            }
        });
    }
    
    private void setLister(){
        mEditNameLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                Intent it = new Intent();
                it.setClass(IrMenuTitleActivity.this,EditDeviceActivty.class);
                // Passes the application's current control device to the edit screen under
                // INTENT_DEVICE.
                it.putExtra("INTENT_DEVICE",mApplication.getmControlDevice());
                startActivity(it);
                overridePendingTransition(R.anim.roll_up, R.anim.roll);
            }
        });
    }

    @Override
    public void setTitle(int resId) {
        mTitleText.setText(resId);
    }

    public void setTitle(String str) {
        mTitleText.setText(str);
    }
    
    public void setTem(String tem) {
        mTemText.setText(tem);
        // In this class the tem text only becomes visible through this call, and nothing here
        // hides it again.
        mTemText.setVisibility(View.VISIBLE);
    }
    

    public void setBodyBgBlack() {
        mBody.setBackgroundResource(R.drawable.custom_type_bg);
    }
    
    public void setStudyButtonGone() {
        mInstudyButton.setVisibility(View.GONE);
    }
    
    public void setStudyButtonVisible() {
        mInstudyButton.setVisibility(View.VISIBLE);
    }

    public void setTitleBodyBg(int rsid) {
        mBody.setBackgroundResource(rsid);
    }

    public void setTitleClickListener(OnSingleClickListener onSingleClickListener) {
        mTitleText.setOnClickListener(onSingleClickListener);
    }

    public void setBackButtonVisble() {
        mBackButton.setVisibility(View.VISIBLE);
        // The click handler is attached only when this method shows the button. On exit there is
        // no enter animation (0), and roll_down plays as the leaving animation.
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, R.anim.roll_down);

            }
        });
    }
}
