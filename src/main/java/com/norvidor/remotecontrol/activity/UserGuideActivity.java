/*
 * Shows a three-page swipeable guide in a ViewPager, with three indicator dots under it. onCreate
 * reads the boolean "INTENT_TYPE" extra, looks up the views, and only then builds the adapter,
 * because the adapter's constructor registers itself as the pager's page-change listener. The
 * adapter creates one GuideFregment per page and passes it the page index and the flag as
 * arguments. When a page is selected, the adapter highlights the dot that matches it.
 */
package com.norvidor.remotecontrol.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.norvidor.remotecontrol.R;
import com.norvidor.remotecontrol.fragment.GuideFregment;

public class UserGuideActivity extends FragmentActivity {

	/**
	 * Copied into each page fragment's arguments under "INTENT_TYPE"; it is true when the
	 * launching intent lacks the extra.
	 */
	private boolean mComingFromMenu;
	private GuideAdapter mGuideAdapter;
	private ViewPager mGuideView;
	private ImageView mPointOne;
	private ImageView mPointTwo;
	private ImageView mPointThree;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_layout);
		
		// get the flag, if it is coming from menu.
		mComingFromMenu = getIntent().getBooleanExtra("INTENT_TYPE", true);
		
		findView();
		
		// set up the adapter
		mGuideAdapter = new GuideAdapter(this);
		mGuideView.setAdapter(mGuideAdapter);
	}
	
	
	// Initial the view
	private void findView() {
		mGuideView = (ViewPager) findViewById(R.id.guide_image);
		mPointOne = (ImageView) findViewById(R.id.point_1);
		mPointTwo = (ImageView) findViewById(R.id.point_2);
		mPointThree = (ImageView) findViewById(R.id.point_3);
	}
	
	class GuideAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener{

		public GuideAdapter(FragmentActivity activity) {
			super(activity.getSupportFragmentManager());
			// Needs mGuideView to be already set, so findView must run before this adapter is
			// constructed.
			mGuideView.setOnPageChangeListener(this);
		}

		@Override
		public int getCount() {
			// Fixed at three pages to match the three dots, so positions run from 0 to 2.
			return 3;
		}
        
		// add the fragment to pagerView.
		@Override
		public Fragment getItem(int position) {
			
			// get the fragment
			GuideFregment guideFregment = new GuideFregment();
			Bundle args = new Bundle();
			// The page index is 0-based, so the first page gets page_num 0.
			args.putInt("page_num", position);
			args.putBoolean("INTENT_TYPE", mComingFromMenu);
			guideFregment.setArguments(args);
			
			return guideFregment;
		}

		@Override
		public void onPageScrollStateChanged(int position) {
		}

		@Override
		public void onPageScrolled(int position, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Exactly one dot gets point_selected; for example, position 1 lights the second dot
			// and clears the other two. Positions outside 0 to 2 change nothing, and getCount
			// never produces them.
			switch (position) {

			// set the selected point
			case 0:
				mPointOne.setBackgroundResource(R.drawable.point_selected);
				mPointTwo.setBackgroundResource(R.drawable.point_unselected);
				mPointThree.setBackgroundResource(R.drawable.point_unselected);
				break;
			case 1:
				mPointOne.setBackgroundResource(R.drawable.point_unselected);
				mPointTwo.setBackgroundResource(R.drawable.point_selected);
				mPointThree.setBackgroundResource(R.drawable.point_unselected);
				break;
			case 2:
				mPointOne.setBackgroundResource(R.drawable.point_unselected);
				mPointTwo.setBackgroundResource(R.drawable.point_unselected);
				mPointThree.setBackgroundResource(R.drawable.point_selected);
				break;
			default:
				break;
			}
		}
		
	}

}
