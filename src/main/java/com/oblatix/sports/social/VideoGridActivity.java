/*
 * Hosts a tabbed pager of video grids for one category. onCreate sets the title from the
 * "category_name" extra, loads the tab titles, and links the pager adapter to the tab strip. The
 * adapter builds one VideoGridFragment per tab, passing on the "subCategory" extra and an order_by
 * value chosen by tab position. The pager opens on the second tab.
 */
package com.oblatix.sports.social;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.oblatix.sports.R;
import com.oblatix.sports.app.RootActivity;
import com.oblatix.sports.common.Logger;
import com.oblatix.sports.common.Util;
import com.oblatix.sports.widget.PagerSlidingTabStrip;
import com.oblatix.sports.widget.Topbar;

public class VideoGridActivity extends RootActivity implements Topbar.TopbarListener {

	private static final String TAG = Logger.tagFor(VideoGridActivity.class);
	/**
	 * Static and read by the adapter's getCount and getPageTitle, so it must be filled before
	 * setAdapter; onCreate does that.
	 */
	private static String[] tabTitles;
	private PagerSlidingTabStrip tabStrip;
	private ViewPager viewPager;
	private VideoGridPagerAdapter pagerAdapter;
	private FragmentManager fragmentManager;
	private Topbar topbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videogrid_activity);
		//设置title
		String title = getIntent().getStringExtra("category_name");
		topbar = (Topbar) findViewById(R.id.topbar);
		topbar.setTitle(title);
		topbar.setOnTopbarClickListener(this);
		
		fragmentManager = getSupportFragmentManager();
		tabTitles = getResources().getStringArray(R.array.video_grid_top_array);
		viewPager = (ViewPager) findViewById(R.id.home_oblatix_viewpager);
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		if (pagerAdapter == null) {
			pagerAdapter = new VideoGridPagerAdapter(fragmentManager, this);
		}
		viewPager.setAdapter(pagerAdapter);
		tabStrip.setViewPager(viewPager);
		tabStrip.setBackgroundResource(R.color.home_top_bar_bg);
		tabStrip.setTextSize(15);
		tabStrip.setMessageCount(null);
		tabStrip.setDividerColorResource(R.color.home_top_bar_bg);
		// Height and padding are given in dp and converted to pixels for this screen.
		tabStrip.setIndicatorHeight(Util.dipToPx(this, 3.0F));
		tabStrip.setIndicatorPadding(Util.dipToPx(this, 50.0F));
		tabStrip.setIndicatorColorResource(R.color.online_video_tab_text_color);
		// Index 1 opens the second tab.
		viewPager.setCurrentItem(1);
	}

	private class VideoGridPagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {

		private FragmentManager fragmentManager;

		public VideoGridPagerAdapter(FragmentManager fm, Context context) {
			super(fm);
			fragmentManager = fm;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
		}

		@Override
		public int getCount() {
			return tabTitles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabTitles[position];
		}

		/**
		 * Called by FragmentStatePagerAdapter whenever a tab needs a new fragment. Position 0 gets
		 * order_by 2 and every other tab gets 3; with two titles, the tabs get 2 and 3.
		 */
		@Override
		public Fragment getItem(int position) {
			Logger.info(TAG, "create VideoGridFragment");
			Bundle bundle = new Bundle();
			VideoGridFragment videogridFragment = new VideoGridFragment();
			//子分类名称由该参数传入。
			bundle.putString("subCategory", getIntent().getStringExtra("subCategory"));
			bundle.putInt("order_by", position == 0 ? 2 : 3);
			videogridFragment.setArguments(bundle);
			return videogridFragment;
		}

	}
	@Override
	public void onRightClick() {
		
	}

	@Override
	public void onLeftClick() {
		finish();
	}
}
