/*
 * Turns the IR devices loaded by IrMenuBaseActivity into one pager page each, in list order, so a
 * menu item index and a pager position refer to the same device. On creation it goes to the add
 * screen if there are none. Otherwise it restores the last page stored for this device's MAC and
 * shows or hides the shared study button to suit the page. Page changes save the new position,
 * take the outgoing fragment out of study mode, and retarget the study button at the new page.
 * Menu clicks reach switchPager, which moves the pager and closes the sliding menu.
 */
package com.norvidor.remotecontrol.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.norvidor.remotecontrol.R;
import com.norvidor.remotecontrol.activity.AddIRDeviceActicity;
import com.norvidor.remotecontrol.common.SharedPreferencesUnit;
import com.norvidor.remotecontrol.db.data.IRDevice;
import com.norvidor.remotecontrol.db.data.ManageDevice;
import com.norvidor.remotecontrol.view.OnSingleClickListener;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

public class IrContentActivity extends IrMenuBaseActivity {
    
    /**
     * Filled once in onCreate and given to TabsAdapter, which hands back these same instances.
     */
    private List<BaseFragment> mContentAllView = new ArrayList<BaseFragment>();
    /**
     * The fragment that study-button clicks act on. onPageSelected reads it as the outgoing page
     * before replacing it.
     */
    private BaseFragment       mCurrentFragment;
    private ViewPager          mViewPager;
    private ManageDevice       mDevice;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Fragments are not restored: the pager shows the pages built below from the stored list,
        // so the study button reaches the page on screen.
        super.onCreate(null);
        setContentView(R.layout.ir_content_layout);
        setBackButtonVisble();
        mDevice = mApplication.getmControlDevice();
        findViews();
        
        // Depends on mClassificationList, which super.onCreate has already filled through
        // queryIrDevices.
        initPagerViews();
        setListener();
        
        // A device with no IR entries goes to the add screen, as the remote list sends it.
        if (mContentAllView.isEmpty()) {
            startActivity(new Intent(this, AddIRDeviceActicity.class));
            finish();
            return;
        }
        mCurrentFragment = mContentAllView.get(0);
        mViewPager.setAdapter(new TabsAdapter(this, mContentAllView));
        // A position of 0, whether passed or absent, falls back to the stored value. For example,
        // with no extra and a stored 2 the pager opens on page 2, so an explicit request for page
        // 0 cannot override a stored page.
        int postion = getIntent().getIntExtra("INTENT_POSITION", 0);
        if (postion == 0) {
            postion = SharedPreferencesUnit.getPosition(mApplication.getmControlDevice().getDeviceMac());
        }
        mViewPager.setCurrentItem(postion);
        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        // Dish, FixAc, Mi and AppleTv pages have no study button; every other page type shows it.
        if (mCurrentFragment instanceof DishFragment || mCurrentFragment instanceof FixAcFragment || mCurrentFragment instanceof MiFragment
                || mCurrentFragment instanceof AppleTvFragment) {
            mInstudyButton.setVisibility(View.GONE);
        }
        else {
            mInstudyButton.setVisibility(View.VISIBLE);
        }
    }
    
    private void findViews() {
        
        mViewPager = (ViewPager) findViewById(R.id.ir_content);
    }
    
    private void initPagerViews() {
        
        // Index i of the stored list becomes pager page i, which is what makes
        // switchPager(position) from the menu land on the matching device.
        for (int i = 0; i < mClassificationList.size(); i++) {
            mContentAllView.add(getFragmrnt(mClassificationList.get(i)));
        }
    }
    
    private void setListener() {
        
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            
            @Override
            public void onPageSelected(int position) {
                
                // Stored per device MAC, which is what onCreate reads back to reopen the same
                // page.
                SharedPreferencesUnit.putNewPosition(mDevice.getDeviceMac(), position);
                // The tag must already hold a Boolean; when it is true, study mode is left on the
                // old page before mCurrentFragment moves on, so it never stays active on a page
                // that is no longer shown.
                if ((Boolean) mInstudyButton.getTag()) {
                    if (mCurrentFragment != null) {
                        mInstudyButton.setBackgroundResource(R.drawable.btn_unstudy);
                        mInstudyButton.setTag(false);
                        mCurrentFragment.exitStudyState();
                    }
                }
                if (mContentAllView.get(position) instanceof DishFragment || mContentAllView.get(position) instanceof FixAcFragment
                        || mContentAllView.get(position) instanceof MiFragment || mContentAllView.get(position) instanceof AppleTvFragment) {
                    mInstudyButton.setVisibility(View.GONE);
                }
                else {
                    mInstudyButton.setVisibility(View.VISIBLE);
                }
                // Updated last, so both the exit-study call above and the button's next click
                // address the right fragment.
                mCurrentFragment = (mContentAllView.get(position));
            }
            
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                
            }
            
            @Override
            public void onPageScrollStateChanged(int arg0) {
                
            }
        });
        
        // The button's tag holds the study state: a true tag means study mode is on, so a click
        // turns it off, and false turns it on, each time swapping the background to match.
        mInstudyButton.setOnClickListener(new OnSingleClickListener() {
            
            @Override
            public void doOnClick(View v) {
                
                if ((Boolean) mInstudyButton.getTag()) {
                    mInstudyButton.setBackgroundResource(R.drawable.btn_unstudy);
                    mInstudyButton.setTag(false);
                    mCurrentFragment.exitStudyState();
                }
                else {
                    mInstudyButton.setBackgroundResource(R.drawable.btn_instudy);
                    mInstudyButton.setTag(true);
                    mCurrentFragment.intoStudyState();
                }
            }
        });
    }
    
    @Override
    public void switchPager(int position) {
        
        super.switchPager(position);
        // The menu position indexes the same list the pager was built from, so it selects the
        // matching page.
        mViewPager.setCurrentItem(position);
        // Closes the sliding menu so the chosen page is visible.
        mSlidingMenu.showContent();
    }
    
    private BaseFragment getFragmrnt(IRDevice data) {
        
        Bundle bundle;
        BaseFragment fragment = null;
        // TYPE 0 through 8 each map to one fragment class, and every branch passes the same
        // IRDevice under the "INTENT_DEVICE" key.
        switch (data.getTYPE()) {
            case 0:
                bundle = new Bundle();
                bundle.putSerializable("INTENT_DEVICE", data);
                fragment = new ACFragment();
                fragment.setArguments(bundle);
                break;
            case 1:
                bundle = new Bundle();
                bundle.putSerializable("INTENT_DEVICE", data);
                fragment = new TVFragment();
                fragment.setArguments(bundle);
                break;
            case 2:
                bundle = new Bundle();
                bundle.putSerializable("INTENT_DEVICE", data);
                fragment = new STBFragment();
                fragment.setArguments(bundle);
                break;
            case 3:
                bundle = new Bundle();
                bundle.putSerializable("INTENT_DEVICE", data);
                fragment = new SoundFragment();
                fragment.setArguments(bundle);
                break;
            case 4:
                bundle = new Bundle();
                bundle.putSerializable("INTENT_DEVICE", data);
                fragment = new CustomFragment();
                fragment.setArguments(bundle);
                break;
            case 5:
                bundle = new Bundle();
                bundle.putSerializable("INTENT_DEVICE", data);
                fragment = new DishFragment();
                fragment.setArguments(bundle);
                break;
            case 6:
                bundle = new Bundle();
                bundle.putSerializable("INTENT_DEVICE", data);
                fragment = new FixAcFragment();
                fragment.setArguments(bundle);
                break;
            case 7:
                bundle = new Bundle();
                bundle.putSerializable("INTENT_DEVICE", data);
                fragment = new MiFragment();
                fragment.setArguments(bundle);
                break;
            case 8:
                bundle = new Bundle();
                bundle.putSerializable("INTENT_DEVICE", data);
                fragment = new AppleTvFragment();
                fragment.setArguments(bundle);
                break;
        }
        return fragment;
    }
    
    /**
     * Returns prebuilt fragments instead of creating them in getItem, so the list,
     * mCurrentFragment and the pager all refer to the same instances.
     */
    public class TabsAdapter extends FragmentPagerAdapter {
                                                           
        private List<BaseFragment> mTabs = new ArrayList<BaseFragment>();
        
        public TabsAdapter(FragmentActivity activity, List<BaseFragment> tabs) {
            super(activity.getSupportFragmentManager());
            mTabs = tabs;
        }
        
        @Override
        public int getCount() {
            return mTabs.size();
        }
        
        @Override
        public Fragment getItem(int position) {
            return mTabs.get(position);
        }
        
    }
}
