/*
 * Shows a three-page welcome pager with three indicator dots, and reuses the guide layout.
 * onCreate looks up the views before creating the adapter, because the adapter's constructor
 * registers itself on the pager as its page-change listener. Each page is a WelcomeFregment that
 * receives only its 0-based page number. Selecting a page highlights the matching dot.
 */
package com.norvidor.remotecontrol.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.norvidor.remotecontrol.R;
import com.norvidor.remotecontrol.fragment.WelcomeFregment;

public class WelcomeActivity extends FragmentActivity {

	private GuideAdapter mGuideAdapter;
	private ViewPager mGuideView;
	private ImageView mPointOne;
	private ImageView mPointTwo;
	private ImageView mPointThree;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_layout);
		findView();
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
			// Relies on findView having already set mGuideView; without it this line would throw a
			// NullPointerException.
			mGuideView.setOnPageChangeListener(this);
		}

		@Override
		public int getCount() {
			// Three pages, one per indicator dot, at positions 0, 1 and 2.
			return 3;
		}
        
		// add the fragment to pagerView.
		@Override
		public Fragment getItem(int position) {
			
			// get the fragment
			WelcomeFregment guideFregment = new WelcomeFregment();
			Bundle args = new Bundle();
			// Only the page index is passed here, with no entry flag.
			args.putInt("page_num", position);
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
			// Selects one dot and clears the others; for example, position 2 lights the third dot
			// only. Any other position leaves the dots unchanged.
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
