/*
 * Loads the IR devices stored for the MAC of the device under control and shows them in a
 * sliding-menu list fragment, with the device's name as the title. queryIrDevices runs before the
 * menu fragment is created or looked up, so the fragment always receives the filled list. Menu
 * item clicks are passed to switchPager, which does nothing here and is overridden by subclasses
 * that own a pager.
 */
package com.norvidor.remotecontrol.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.norvidor.remotecontrol.R;
import com.norvidor.remotecontrol.common.CommonUnit;
import com.norvidor.remotecontrol.common.Settings;
import com.norvidor.remotecontrol.db.dao.IRDeviceDao;
import com.norvidor.remotecontrol.db.data.IRDevice;
import com.norvidor.remotecontrol.db.data.ManageDevice;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class IrMenuBaseActivity extends IrMenuTitleActivity {
    // fragments ui
    protected IrMenuListFragment mFrag;
    // sliding menu
    protected SlidingMenu        mSlidingMenu;
    private ManageDevice         mManageDevice;
    
    /**
     * Filled during onCreate; subclasses can read it only after their call to super.onCreate
     * returns.
     */
    public List<IRDevice>        mClassificationList = new ArrayList<IRDevice>();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        mManageDevice = mApplication.mControlDevice;
        setTem(mManageDevice.getTem());
        setTitle(mManageDevice.getDeviceName());
        queryIrDevices();
        // set the Behind View
        setBehindContentView(R.layout.menu_frame);
        // On a fresh start the menu fragment is created and committed; after a restore the
        // existing one is found by container id and given the new list.
        if (savedInstanceState == null) {
            FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
            mFrag = new IrMenuListFragment();
            mFrag.creatIrDevice(mClassificationList);
            t.replace(R.id.menu_frame, mFrag);
            t.commit();
        }
        else {
            mFrag = (IrMenuListFragment) this.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
            mFrag.creatIrDevice(mClassificationList);
        }
        
        // customize the SlidingMenu
        mSlidingMenu = getSlidingMenu();
        mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        // The menu keeps 200 dp of width; for example, with P_WIDTH at 1080 and dip2px returning
        // 600, the behind offset is 480.
        mSlidingMenu.setBehindOffset(Settings.P_WIDTH - CommonUnit.dip2px(this, 200f));
        mSlidingMenu.setFadeDegree(0.35f);
        mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        mFrag.setOnItemClick(new IrMenuListFragment.OnItemClick() {
            
            @Override
            public void onItemClick(int postion) {
                
                switchPager(postion);
            }
        });
    }
    
    /**
     * A no-op hook: a subclass overrides it to move to page postion.
     */
    public  void switchPager(int postion) {
        
    }
    
    private void queryIrDevices() {
        
        try {
            IRDeviceDao mIrDeviceDao = new IRDeviceDao(getHelper());
            mClassificationList.addAll(mIrDeviceDao.getDeviceByIRMac(mApplication.getmControlDevice().getDeviceMac()));
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        
    }
}
